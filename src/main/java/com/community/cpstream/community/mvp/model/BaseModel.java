/*
 * Shared helpers for the model classes: logging a labelled value, and reading the status and msg
 * fields of a JSON response string.
 */
package com.community.cpstream.community.mvp.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.config.Config;

public class BaseModel {
    /**
     * 控制台打印msg
     */
    public void logMsg(String msg ,Object object){
        // Logs under the tag "log" in the form msg = object, using the object's string form.
        Log.i("log",msg+" = "+object);
    }

    /**
     * 判断是否成功
     */
    public boolean isSuccess(String result){
        // The whole response string is parsed again on each call; isSuccess and resultMsg each
        // parse it separately.
        JSONObject jsonObject= JSON.parseObject(result);
        // Success means the integer status field equals Config.HTTP_REQUEST_STATUS; any other
        // value returns false.
        if (Config.HTTP_REQUEST_STATUS==jsonObject.getInteger("status")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 返回的信息
     */
    public String resultMsg(String result){
        JSONObject jsonObject= JSON.parseObject(result);
        // Returns the server's msg field, which callers show to the user as the outcome text.
        return jsonObject.getString("msg");
    }
}
