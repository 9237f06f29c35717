package com.community.cpstream.community.bean;

/**
 * 居委会服务物业报修记录
 */

public class ResRecordInfo {
}
