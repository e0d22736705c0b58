/*
 * Host stand-in: no device runs the app here, so this starts its launcher, MainActivity, in
 * Robolectric against the stub API server and prints what each screen shows. The README's start
 * command runs it; -Dpress=name,... presses views by id name in turn (list:row presses a row),
 * following each screen that a press opens.
 */
package com.drabevan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.jusco.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    StubApiServer.startAsProxy();
    ShadowChoreographer.setPaused(true); // frames follow the clock, as on a device
    Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    runFor1s();
    show(screen);
    for (String press : System.getProperty("press", "").split(",")) {
      if (press.isEmpty()) continue;
      String[] name = press.split(":");
      View view = screen.findViewById(screen.getResources().getIdentifier(name[0], "id", screen.getPackageName()));
      System.out.println("-- press " + press);
      if (name.length > 1) {
        int row = Integer.parseInt(name[1]);
        ((ListView) view).performItemClick(null, row, row);
      } else {
        view.performClick();
      }
      runFor1s();
      Intent next = shadowOf(screen).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(type, next).setup().get();
        runFor1s();
      } else if (next != null) {
        System.out.println("-- hands on " + next);
      }
      show(screen);
    }
  }

  /** Lets a second pass on the clock and in real time, so what the screens fetch off the main thread comes in. */
  private static void runFor1s() throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
  }

  private static void show(Activity screen) {
    System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
    print(screen.getWindow().getDecorView(), screen);
  }

  private static void print(View view, Activity screen) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
      String line = screen.getResources().getResourceEntryName(view.getId()) + " " + view.getClass().getSimpleName();
      if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
      if (view instanceof WebView) line += " " + ((WebView) view).getUrl();
      if (view instanceof ListView) {
        ListView list = (ListView) view;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
          TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(com.drabevan.R.id.tvItemName);
          line += "\n    row " + i + ": " + name.getText();
        }
      }
      System.out.println("  " + line);
    }
    if (view instanceof ViewGroup && !(view instanceof ListView)) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), screen);
      }
    }
  }
}
