/*
 * Robolectric tests that drive the account screens the way a user would, covering splash,
 * register, login, password reset, settings and community search, against the backend replacement
 * started by AppTestSupport. Each test launches a screen, types into its fields and clicks, then
 * waits for toasts, started intents or backend state. It must wait because requests run on
 * HttpUtil's executor and their replies arrive only as the main looper is idled. offline() points
 * the proxy at a closed port so requests fail. codeSentTo reads verification codes from the
 * backend store.
 */
package com.community.cpstream.community;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.community.cpstream.community.activity.BaseActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.core.AMapLocException;
import com.community.cpstream.community.activity.ChangePassword;
import com.community.cpstream.community.activity.ForgetPassword;
import com.community.cpstream.community.activity.LoginActivity;
import com.community.cpstream.community.activity.MainActivity;
import com.community.cpstream.community.activity.RegisterActivity;
import com.community.cpstream.community.activity.SearchCommActivity;
import com.community.cpstream.community.activity.SetActivity;
import com.community.cpstream.community.activity.WelcomeActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.personal.CityActivity;
import com.community.cpstream.community.util.SharepreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the screen a person starts it on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    @Test
    public void startShowsSplashThenLoginWithSavedAccount() throws Exception {
        // Credentials are saved before launch so the login screen can prefill both fields.
        SharepreferenceUtil saved = SharepreferenceUtil.newInstance(RuntimeEnvironment.getApplication());
        saved.saveAccount("13800000001");
        saved.saveUserPsw("123456");
        Activity welcome = launch(WelcomeActivity.class, new Intent());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Advancing 2100 ms of looper time passes the splash delay; before that the splash must
        // have started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Activity login = follow(waitForStarted(welcome));
        assertTrue(login instanceof LoginActivity);
        assertEquals("13800000001", text(login, R.id.log_phone));
        assertEquals("123456", text(login, R.id.log_pwd));
    }

    @Test
    public void registerSendsCodeAndLandsOnCommunitySearch() throws Exception {
        Activity screen = launch(RegisterActivity.class, new Intent());
        type(screen, R.id.regPhone, "13900000009");
        click(screen, R.id.sendCode);
        waitForToast("验证码已发送");
        // Type "0" is the sign-up code, taken from the backend store as a phone would receive it.
        String code = codeSentTo("13900000009", "0");
        Button send = (Button) screen.findViewById(R.id.sendCode);
        // Once a code is sent, the button is disabled and counts down in seconds.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().contains("秒"));
        type(screen, R.id.regPwd, "abcdef");
        type(screen, R.id.rePwd, "abcdef");
        type(screen, R.id.regCode, code);
        click(screen, R.id.register);
        Intent next = waitForStarted(screen);
        assertEquals(SearchCommActivity.class.getName(), next.getComponent().getClassName());
        // Registration saves the phone as the account, and the password must appear in no log
        // line.
        assertEquals("13900000009", SharepreferenceUtil.newInstance(screen).getAccount());
        assertFalse(logged("abcdef"));
    }

    @Test
    public void registerChecksItsFieldsBeforeAnyRequest() throws Exception {
        Activity screen = launch(RegisterActivity.class, new Intent());
        // Each click fixes one more field, so each toast names the first check that still fails.
        click(screen, R.id.register);
        assertEquals("请输入手机号", toast());
        // A ten-digit number starting with 2 fails the phone format check.
        type(screen, R.id.regPhone, "2390000000");
        click(screen, R.id.register);
        assertEquals("请输入正确的电话号码", toast());
        type(screen, R.id.regPhone, "13900000008");
        type(screen, R.id.regPwd, "abc");
        click(screen, R.id.register);
        assertEquals("密码不能少于六位数", toast());
        type(screen, R.id.regPwd, "abcdef");
        type(screen, R.id.rePwd, "abcdeg");
        click(screen, R.id.register);
        assertEquals("两次输入密码不一致", toast());
        type(screen, R.id.rePwd, "abcdef");
        click(screen, R.id.register);
        assertEquals("请输入验证码", toast());
        // No user exists for this phone afterwards, so none of the attempts reached registration.
        assertNull(backend.store().find("users", "phone", "13900000008"));
    }

    @Test
    public void loginOpensMainWithFourTabs() throws Exception {
        Activity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.log_phone, "13800000001");
        type(login, R.id.log_pwd, "123456");
        click(login, R.id.login);
        Intent next = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = (MainActivity) follow(next);
        TabHost host = main.getTabHost();
        // Each tab is selected and idled so its embedded activity is created; a null current
        // activity means that tab failed to start.
        assertEquals(4, host.getTabWidget().getTabCount());
        for (int tab = 0; tab < 4; tab++) {
            host.setCurrentTab(tab);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getLocalActivityManager().getCurrentActivity() != null);
        }
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
        Activity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.log_phone, "");
        type(login, R.id.log_pwd, "");
        click(login, R.id.login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.log_phone, "13800000001");
        click(login, R.id.login);
        assertEquals("密码不能为空", toast());
        // A well-formed wrong password reaches the server, so this toast comes from its reply, and
        // no screen starts.
        type(login, R.id.log_pwd, "wrong1");
        click(login, R.id.login);
        waitForToast("密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        Intent intent = new Intent().putExtra("flag", 1);
        Activity forget = launch(ForgetPassword.class, intent);
        type(forget, R.id.resetPhone, "13800000002");
        click(forget, R.id.resetCodeBtn);
        waitForToast("验证码已发送");
        // Type "1" is the reset code.
        String code = codeSentTo("13800000002", "1");
        // the code reaches the phone alone, and the server checks it with the new password
        assertFalse(logged(code));
        // Picks a code certain to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(forget, R.id.resetCode, "000000".equals(code) ? "111111" : "000000");
        click(forget, R.id.next);
        Activity wrong = follow(waitForStarted(forget));
        type(wrong, R.id.resetPwd, "newpass1");
        type(wrong, R.id.resetPwd2, "newpass1");
        click(wrong, R.id.resetSubmit);
        // The wrong code passes the first screen and is rejected only at submit, where the server
        // checks code and new password together.
        waitForToast("验证码有误");
        // Back on the first screen, the real code leads to ChangePassword, and submitting returns
        // to login.
        type(forget, R.id.resetCode, code);
        click(forget, R.id.next);
        Activity change = follow(waitForStarted(forget));
        assertTrue(change instanceof ChangePassword);
        type(change, R.id.resetPwd, "newpass1");
        type(change, R.id.resetPwd2, "newpass1");
        click(change, R.id.resetSubmit);
        assertEquals(LoginActivity.class.getName(), waitForStarted(change).getComponent().getClassName());

        Activity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.log_phone, "13800000002");
        type(login, R.id.log_pwd, "123456");
        click(login, R.id.login);
        // The old password must now fail and the new one succeed; this seeded account lands on
        // community search rather than main.
        waitForToast("密码错误");
        type(login, R.id.log_pwd, "newpass1");
        click(login, R.id.login);
        assertEquals(SearchCommActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // the passwords travel in the requests' bodies, not in their addresses
        assertFalse(logged("newpass1"));
    }

    @Test
    public void settingsChangePasswordKeepsThePhoneAndLogoutClearsIt() throws Exception {
        Activity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.log_phone, "13800000001");
        type(login, R.id.log_pwd, "123456");
        click(login, R.id.login);
        waitForStarted(login);
        // A successful login also signs in to the IM service.
        assertTrue(JMessageClient.getMyInfo() != null);

        Activity set = launch(SetActivity.class, new Intent());
        click(set, R.id.editPwd);
        Activity forget = follow(shadowOf(set).getNextStartedActivity());
        EditText phone = (EditText) forget.findViewById(R.id.resetPhone);
        assertEquals("13800000001", phone.getText().toString());
        // Opened from settings, the reset screen shows the signed-in phone and does not let it be
        // edited.
        assertFalse(phone.isEnabled());
        // A separate SetActivity goes through its whole lifecycle to check that destroying it
        // removes it from the application's activityList.
        ActivityController<SetActivity> closed = Robolectric.buildActivity(SetActivity.class).setup();
        closed.pause().stop().destroy();
        assertFalse(((List<?>) ReflectionHelpers.getField(CommunityApplication.getInstance(), "activityList")).contains(closed.get()));

        click(set, R.id.logout);
        next(set, LoginActivity.class);
        // Logout blanks the saved password and signs out of IM.
        assertEquals("", SharepreferenceUtil.newInstance(set).getUserPsw());
        assertNull(JMessageClient.getMyInfo());
    }

    @Test
    public void failedAccountRequestsAreToldAndCloseTheProgress() throws Exception {
        // With the network down, each account request (send code, register, reset code, change
        // password) must show the network toast and close its progress dialog.
        offline();
        Activity screen = launch(RegisterActivity.class, new Intent());
        type(screen, R.id.regPhone, "13900000009");
        click(screen, R.id.sendCode);
        assertFailureShown(((BaseActivity) screen).progressDialog);
        type(screen, R.id.regPwd, "abcdef");
        type(screen, R.id.rePwd, "abcdef");
        type(screen, R.id.regCode, "123456");
        click(screen, R.id.register);
        assertFailureShown(((BaseActivity) screen).progressDialog);
        Activity forget = launch(ForgetPassword.class, new Intent().putExtra("flag", 1));
        type(forget, R.id.resetPhone, "13800000002");
        click(forget, R.id.resetCodeBtn);
        assertFailureShown(((BaseActivity) forget).progressDialog);
        // ChangePassword is launched directly with phone and code extras, skipping the code step.
        Activity change = launch(ChangePassword.class, new Intent().putExtra("phone", "13800000002").putExtra("code", "123456"));
        type(change, R.id.resetPwd, "newpass1");
        type(change, R.id.resetPwd2, "newpass1");
        click(change, R.id.resetSubmit);
        assertFailureShown(((BaseActivity) change).progressDialog);
    }

    @Test
    public void communitySearchClosesItsProgressWhenLocatingOrFindingTheCityFails() throws Exception {
        // signIn marks seeded user 2 as logged in without sending a login request.
        signIn("2");
        SearchCommActivity unlocated = launch(SearchCommActivity.class, new Intent());
        // First failure path: a failed AMap fix handed straight to the screen's listener must
        // close the progress dialog.
        AMapLocation failed = new AMapLocation("lbs");
        failed.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
        ((AMapLocationListener) ReflectionHelpers.getField(unlocated, "myAMapLocationListener")).onLocationChanged(failed);
        assertFalse(unlocated.progressDialog.isShowing());

        // Second path: permissions and an enabled network provider let the next screen ask the
        // system for a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SearchCommActivity search = launch(SearchCommActivity.class, new Intent());
        click(search, R.id.city);
        // A city is returned from CityActivity before the fix arrives, and the label must keep it
        // after the address lookup finds nothing.
        shadowOf(search).receiveResult(next(search, CityActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("addr", "深圳").putExtra("aid", "深圳"));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.1420);
        fix.setLongitude(113.3300);
        shadowOf(locations).simulateLocation(fix); // the geocoder knows no address for it
        waitUntil(() -> !search.progressDialog.isShowing());
        assertEquals("深圳", text(search, R.id.city));
    }

    @Test
    public void communitySearchTellsAFailedChoiceAndClosesItsProgress() throws Exception {
        signIn("2");
        SearchCommActivity search = launch(SearchCommActivity.class, new Intent());
        type(search, R.id.keyword, "海景");
        // The keyword matches a single community. The network goes down only after the list loads,
        // so only the request for the chosen item fails.
        click(search, R.id.searchBtn);
        ListView list = search.findViewById(R.id.searchListView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        offline();
        list.performItemClick(null, 0, 0);
        assertFailureShown(search.progressDialog);
    }
}
