// The host's part only: Robolectric stands in for the phone. It starts the app's server stand-in,
// launches the app's launcher activity (through App, as the manifest says) and prints each screen
// it reaches with its visible texts, saving a screenshot of each in target/screens. Steps given as
// arguments, separated by ';', play the user's and the device's part:
//   click:TEXT  type:VIEW_ID=TEXT  menu:ITEM_ID  nav:ITEM_ID  back  wait
//   location:LAT,LONG (a GPS fix)  facebook:NAME,TOKEN (a Facebook session already on the phone)
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.ralmezo.app.App;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import getwell.GetWellServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    private Activity screen;
    private final List<Activity> backStack = new ArrayList<>();
    private Dialog dialog;
    private Toast toast;
    private int shots;

    public static void main(String[] args) {
        System.setProperty("host.steps", String.join(";", args));
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GetWellServer server = GetWellServer.start();
        System.setProperty(App.API_URL_PROPERTY, server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Server stand-in at " + server.baseUrl() + "; launching " + launch.getComponent().getClassName());
        open(launch);
        settle(10000);
        for (String step : System.getProperty("host.steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("> " + step.trim());
            perform(step.trim());
            settle(4000);
        }
        server.stop();
    }

    private void perform(String step) {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            View view = find(root(), arg);
            if (view == null) throw new IllegalStateException("No view shows \"" + arg + "\"");
            view.performClick();
        } else if (step.startsWith("type:")) {
            String[] idAndText = arg.split("=", 2);
            ((EditText) root().findViewById(id(idAndText[0]))).setText(idAndText[1]);
        } else if (step.startsWith("menu:")) {
            shadowOf(screen).clickMenuItem(id(arg));
        } else if (step.startsWith("nav:")) {
            NavigationView nav = screen.findViewById(id("nav_view"));
            nav.getMenu().performIdentifierAction(id(arg), 0);
        } else if (step.equals("back")) {
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                screen.onBackPressed();
            }
        } else if (step.startsWith("location:")) {
            String[] latLong = arg.split(",");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLong[0]));
            fix.setLongitude(Double.parseDouble(latLong[1]));
            fix.setTime(System.currentTimeMillis());
            LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).simulateLocation(fix);
        } else if (step.startsWith("facebook:")) {
            String[] nameAndToken = arg.split(",");
            Profile.setCurrentProfile(new Profile(nameAndToken[0]));
            AccessToken.setCurrentAccessToken(new AccessToken(nameAndToken[1]));
        } else if (!step.equals("wait")) {
            throw new IllegalArgumentException("Unknown step " + step);
        }
    }

    /** Runs the main looper until nothing new has shown for a while, printing what appears. */
    private void settle(long quietMillis) throws Exception {
        long quietUntil = System.currentTimeMillis() + quietMillis;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(screen.getPackageName())) {
                    open(started);
                } else {
                    System.out.println("  (leaves the app: " + started + ")");
                }
                changed = true;
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                System.out.println("  Dialog: " + texts(latest.getWindow().getDecorView()));
                changed = true;
            }
            Toast latestToast = ShadowToast.getLatestToast();
            if (latestToast != null && latestToast != toast) {
                toast = latestToast;
                System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
                changed = true;
            }
            if (changed) {
                quietUntil = Math.max(quietUntil, System.currentTimeMillis() + 1500);
            }
            Thread.sleep(25);
        }
        if (screen.isFinishing() && !backStack.isEmpty()) {
            screen = backStack.remove(backStack.size() - 1);
            System.out.println("Screen: back on " + screen.getClass().getSimpleName() + " " + texts(screen.getWindow().getDecorView()));
        } else if (screen.isFinishing() || (dialog != null && dialog.isShowing())) {
            System.out.println("  (now: " + (dialog != null && dialog.isShowing() ? "dialog over " : "closing ") + screen.getClass().getSimpleName() + ")");
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            backStack.clear();
        } else if (screen != null && !screen.isFinishing()) {
            backStack.add(screen);
        }
        screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + type.getSimpleName() + " " + texts(screen.getWindow().getDecorView()));
        View root = screen.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", String.format("%02d-%s.png", ++shots, type.getSimpleName()));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private View root() {
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    private int id(String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (view instanceof EditText) {
                texts.add("{" + (textView.getHint() == null ? "" : textView.getHint()) + ": " + text + "}");
            } else if (!text.isEmpty()) {
                texts.add(view instanceof android.widget.Button ? "[" + text + "]" : text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
