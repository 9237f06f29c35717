package com.community.cpstream.community;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.community.cpstream.community.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the backend replacement, then the app from its launcher screen under Robolectric. It
 * follows each screen the app starts, prints the texts it shows and saves a picture of it under
 * target/screens. Run it with: mvn -q test -Dtest=AppStart
 * It logs in as the seeded user 13800000001 (another with -Dphone=... -Dpassword=...) and shows the
 * four tabs of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestSupport {

    private int shot;

    @Test
    public void start() throws Exception {
        Activity screen = launch(WelcomeActivity.class, new Intent());
        show(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen = follow(waitForStarted(screen));
        show(screen);
        String phone = System.getProperty("phone", "13800000001");
        String password = System.getProperty("password", "123456");
        type(screen, R.id.log_phone, phone);
        type(screen, R.id.log_pwd, password);
        click(screen, R.id.login);
        screen = follow(waitForStarted(screen));
        show(screen);
        if (screen instanceof TabActivity) {
            TabHost tabs = ((TabActivity) screen).getTabHost();
            for (int tab = 1; tab < tabs.getTabWidget().getTabCount(); tab++) {
                tabs.setCurrentTab(tab);
                settle();
                show(screen);
            }
        }
    }

    private void show(Activity activity) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.print(texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("(picture: " + file + ")");
    }
}
