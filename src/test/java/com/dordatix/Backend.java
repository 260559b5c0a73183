package com.dordatix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dordatix.Model.Event;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the tests need of the local Parse server that stubs/parse-server/start.sh runs. */
final class Backend {
    static final long DAY = 24L * 60 * 60 * 1000;
    static final Path OUTBOX = Paths.get("stubs/parse-server/mail/outbox.jsonl");
    static final Path PUSHES = Paths.get("stubs/parse-server/push/sent.jsonl");

    private Backend() {}

    /** Runs the main looper until the condition holds, while the server answers on other threads. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        fail("timed out waiting for " + what + "; last dialog: " + (shown == null ? null : shadowOf(shown).getMessage()));
    }

    static AlertDialog awaitDialog(final String message) throws Exception {
        await("a dialog saying " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A tap, then the main looper runs what it posted (ButterKnife re-enables its clicks that way). */
    static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String uniqueEmail() {
        return "u" + System.nanoTime() + "@example.com";
    }

    static String uniquePhone() {
        return "972" + (System.nanoTime() % 1000000000L);
    }

    /** The newest mail to this address whose subject contains the word, or null. */
    static String mail(String to, String subjectWord) throws Exception {
        if (!Files.exists(OUTBOX))
            return null;
        List<String> lines = Files.readAllLines(OUTBOX, StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            JSONObject m = new JSONObject(lines.get(i));
            if (to.equals(m.optString("to")) && m.optString("subject").toLowerCase().contains(subjectWord))
                return m.optString("text");
        }
        return null;
    }

    static int mailCount(String to) throws Exception {
        if (!Files.exists(OUTBOX))
            return 0;
        int n = 0;
        for (String line : Files.readAllLines(OUTBOX, StandardCharsets.UTF_8))
            if (to.equals(new JSONObject(line).optString("to")))
                n++;
        return n;
    }

    /** Opens the link of the newest verification mail to this address, as its reader would. */
    static void verifyEmail(String to) throws Exception {
        // The server may append the mail to the outbox just after the sign-up answers.
        for (int i = 0; i < 100 && mail(to, "verif") == null; i++)
            Thread.sleep(50);
        Matcher link = Pattern.compile("https?://\\S+").matcher(mail(to, "verif"));
        link.find();
        HttpURLConnection c = (HttpURLConnection) new URL(link.group()).openConnection();
        try (InputStream in = c.getInputStream()) {
            while (in.read() >= 0) { }
        }
    }

    /** A user made on the server, signed out again, so that a screen can sign in with it. */
    static void signUp(String email, String password, String phone, boolean verified) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        user.put("phoneNumber", phone);
        user.put("isProfessional", true);
        user.signUp();
        ParseUser.logOut();
        if (verified)
            verifyEmail(email);
    }

    /** A verified user with a profile name, signed in. */
    static ParseUser signedIn(String name) throws Exception {
        String email = Backend.uniqueEmail();
        Backend.signUp(email, "secret1", Backend.uniquePhone(), true);
        ParseUser user = ParseUser.logIn(email, "secret1");
        user.put("name", name);
        user.put("isFirstTime", true);
        user.save();
        return user;
    }

    static Event item(String name, boolean isEvent, Date start) throws Exception {
        return item(name, isEvent, start, 0);
    }

    static Event item(String name, boolean isEvent, Date start, int access) throws Exception {
        Event e = new Event();
        e.setCreatorID(ParseUser.getCurrentUser().getObjectId());
        e.setName(name);
        e.setEventType(isEvent);
        e.setEventAccessType(Event.EventAccessType.fromInt(access));
        e.setEventCategoryType(Event.EventCategoryType.fromInt(0));
        e.setStartDate(start);
        e.setEndDate(new Date(start.getTime() + 60 * 60 * 1000));
        e.setEnabled(true);
        e.save();
        return e;
    }

    /** Names the item by its subject, as the professional, health, custom, finance and administrative editors save it. */
    static Event bySubject(Event e) throws Exception {
        e.setNameOfSubject(e.getName());
        e.remove("name");
        e.save();
        return e;
    }

    /** Sets the device's time zone so that its clock reads this hour and minute now (AppTest sets it back). */
    static void clockAt(int hour, int minute) {
        long offset = Math.floorMod((hour * 60L + minute) * 60000 - System.currentTimeMillis(), DAY);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
    }

    /** A picture of one colour, as PNG bytes. */
    static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A saved red image file, as the editors attach to every item. */
    static ParseFile image() throws Exception {
        ParseFile file = new ParseFile("image.png", png(Color.RED));
        file.save();
        return file;
    }

    /** Signs this user in again, in place of whoever was signed in. */
    static ParseUser signIn(ParseUser user) throws Exception {
        ParseUser.logOut();
        return ParseUser.logIn(user.getUsername(), "secret1");
    }

    /**
     * Tags this device's installation with the user, as the login screens do, and with the token that push
     * registration gives a real device (the server pushes only to devices that have one).
     */
    static void onThisDevice(ParseUser user) throws Exception {
        ParseInstallation device = ParseInstallation.getCurrentInstallation();
        device.put("userID", user.getObjectId());
        Method token = ParseInstallation.class.getDeclaredMethod("setDeviceToken", String.class);
        token.setAccessible(true);
        token.invoke(device, "token-" + user.getObjectId());
        device.save();
    }

    /** The data of the newest push that the push stand-in sent to this user's devices, or null. */
    static JSONObject pushTo(ParseUser user) throws Exception {
        if (!Files.exists(PUSHES))
            return null;
        List<String> lines = Files.readAllLines(PUSHES, StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            JSONObject push = new JSONObject(lines.get(i));
            JSONArray audience = push.getJSONArray("audience");
            for (int j = 0; j < audience.length(); j++)
                if (user.getObjectId().equals(audience.getJSONObject(j).optString("userID")))
                    return push.getJSONObject("data");
        }
        return null;
    }

    /** Signs out and clears Parse, which the next test's application initialises again. */
    static void reset() {
        ParseUser.logOut();
        com.parse.ParseReset.reset();
    }

}
