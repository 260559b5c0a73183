/*
 * Robolectric tests that drive the new-item wizard and the event and task editors end to end,
 * saving through Parse and reading the stored Event back to check its fields. Two shadows,
 * registered by the class's @Config, replace the device geocoder and media recorder. The geocoder
 * shadow answers from a static list of place strings. The recorder shadow sizes its output file on
 * stop. Helpers build an editor from the three wizard extras (kind, access, category), fill its
 * widgets, answer camera, gallery or wallet requests with a generated red JPEG, press save, and
 * then load the Event whose id the editor returns in its result intent. Static state such as the
 * shadows' fields and Constants.selectedWalletPicture is shared, so each test sets what it needs
 * before the screen reads it.
 */
package com.dordatix;

import static com.dordatix.Backend.DAY;
import static com.dordatix.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.AgendaItemEdit.AdministrativeTaskActivity;
import com.dordatix.Activities.AgendaItemEdit.AgendaEventEditActivity;
import com.dordatix.Activities.AgendaItemEdit.FinanceTaskActivity;
import com.dordatix.Activities.AgendaItemEdit.NewEventActivity;
import com.dordatix.Activities.AgendaItemEdit.ProfessionalEventEditActivity;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Group.GroupManagerActivity;
import com.dordatix.Activities.Wallet.WalletCategoryActivity;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.GroupModel;
import com.dordatix.Model.Utils;
import com.dordatix.Utils.Constants;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Creating and editing events and tasks, from the new-item wizard, against the local Parse server. */
@Config(shadows = {EditorTest.Places.class, EditorTest.Recorder.class})
public class EditorTest extends AppTest {

    /** The device's geocoding service, which the host provides: it knows the places a test gives it. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Place strings the shadow geocoder searches; static, so a test adds to it before the
         * screen asks for suggestions.
         */
        static final List<String> known = new ArrayList<>();

        /**
         * Answering true makes Geocoder.isPresent() report a service even on the test host.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Case-insensitive substring match over the known places, in list order, adding only while
         * fewer than max are found. With the three places of the autocomplete test, "Cen" matches
         * all three, while "Centr" matches only the two that start with "Central", since "center"
         * does not contain "centr".
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (String place : known)
                if (place.toLowerCase().contains(name.toLowerCase()) && found.size() < max) {
                    Address a = new Address(Locale.getDefault());
                    a.setAddressLine(0, place);
                    found.add(a);
                }
            return found;
        }
    }

    /** The device's recorder: what it records lands in its output file when it stops, this many bytes long. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Length in bytes given to the output file on stop; tests set it before recording, 11 *
         * 1024 * 1024 = 11534336 to provoke the length error and 2000 for a video that is kept.
         */
        static int recorded = 1000;

        @Implementation
        @Override
        protected void stop() {
            // The parent stop runs first so the shadow's own state changes before the file is
            // touched.
            super.stop();
            // setLength creates or extends the file at the recorder's output path, zero-filled, so
            // its length equals recorded; an IOException becomes an unchecked exception that fails
            // the test at the stop call.
            try (RandomAccessFile out = new RandomAccessFile(getOutputPath(), "rw")) {
                out.setLength(recorded);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }


    /** A new user with this name and phone, signed in. */
    private static ParseUser user(String name, String phone) throws Exception {
        // The nanoTime suffix keeps usernames distinct when one test signs up several users of the
        // same name. signUp runs synchronously and leaves this user as the current one, so the
        // last user created is the one signed in.
        ParseUser user = new ParseUser();
        user.setUsername(name + System.nanoTime());
        user.setPassword("secret1");
        user.put("phoneNumber", phone);
        user.put("name", name);
        user.signUp();
        return user;
    }

    /** Spinners select as on a device: the listener hears of it, with the row's view, at the next layout. */
    @Before
    public void realSpinners() {
        // Turns on device-like spinner selection for each test in this class.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        // Clearing the property after each test restores the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // setSelection only queues the change under real selection; idling the main looper runs the
    // layout pass that delivers the listener call.
    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** The wizard's steps, then the editor it asks for. */
    private static ShadowActivity.IntentForResult wizard(NewEventActivity wizard, int... buttons) {
        // Clicks each button in order on the same wizard, then takes the next intent started for
        // result, which here is the one the final step launched; taking it removes it from the
        // shadow's queue.
        for (int button : buttons)
            Backend.click(wizard, button);
        return shadowOf(wizard).getNextStartedActivityForResult();
    }

    @Test
    public void theWizardOpensTheEditorOfTheChosenKindAccessAndCategory() throws Exception {
        user("Dana", Backend.uniquePhone());
        // Each row holds the three buttons pressed, the editor class expected, then the expected
        // kind, access and category extras. The table shows event 0 and task 1, public 0 and
        // private 1, and a category index counted within each kind. For example, task, public and
        // finance lead to FinanceTaskActivity with 1, 0, 2.
        Object[][] routes = {
                {R.id.event_btn, R.id.public_btn, R.id.event_social_btn, AgendaEventEditActivity.class, 0, 0, 0},
                {R.id.event_btn, R.id.private_btn, R.id.event_professional_btn, ProfessionalEventEditActivity.class, 0, 1, 1},
                {R.id.event_btn, R.id.public_btn, R.id.event_health_btn, ProfessionalEventEditActivity.class, 0, 0, 2},
                {R.id.event_btn, R.id.public_btn, R.id.event_custom_btn, ProfessionalEventEditActivity.class, 0, 0, 3},
                {R.id.task_btn, R.id.private_btn, R.id.task_social_btn, AgendaEventEditActivity.class, 1, 1, 0},
                {R.id.task_btn, R.id.public_btn, R.id.task_professional_btn, ProfessionalEventEditActivity.class, 1, 0, 1},
                {R.id.task_btn, R.id.public_btn, R.id.task_finance_btn, FinanceTaskActivity.class, 1, 0, 2},
                {R.id.task_btn, R.id.public_btn, R.id.task_administrative_btn, AdministrativeTaskActivity.class, 1, 0, 3},
                {R.id.task_btn, R.id.public_btn, R.id.task_custom_btn, ProfessionalEventEditActivity.class, 1, 0, 4}};
        for (Object[] route : routes) {
            // A fresh wizard per row, because each run consumes the intent it started.
            NewEventActivity screen = Robolectric.buildActivity(NewEventActivity.class).setup().get();
            Intent editor = wizard(screen, (Integer) route[0], (Integer) route[1], (Integer) route[2]).intent;
            assertEquals(((Class<?>) route[3]).getName(), editor.getComponent().getClassName());
            // Both sides are boxed Integers, and a missing extra shows up as -1.
            assertEquals(route[4], editor.getIntExtra(NewEventActivity.EVENT_TYPE, -1));
            assertEquals(route[5], editor.getIntExtra(NewEventActivity.ACCESS_TYPE, -1));
            assertEquals(route[6], editor.getIntExtra(NewEventActivity.EVENT_CATEGORY_TYPE, -1));
            // The editor opened from here is really the one asked for.
            Activity opened = (Activity) Robolectric.buildActivity((Class<? extends Activity>) route[3], editor).setup().get();
            // Building the named class from the captured intent and finding its save button shown
            // proves that this editor accepts those extras.
            assertTrue(opened.findViewById(R.id.saveBtn).isShown());
        }
    }

    @Test
    public void aNewTaskIsAddedToTheChosenEventAndAFailedUpdateSaysSo() throws Exception {
        user("Dana", Backend.uniquePhone());
        // The pass with false checks the stored link; the pass with true deletes the event before
        // confirming, to check the failure message. The false pass comes first so that its
        // expected null toast is not masked by an earlier failure toast.
        for (boolean gone : new boolean[] {false, true}) {
            // The event starts one day from now and lasts an hour; the task is created as a
            // non-event item on the same day.
            Event party = CalendarTest.saved("party", true, new Date(System.currentTimeMillis() + DAY), new Date(System.currentTimeMillis() + DAY + 3600000));
            Event task = Backend.item("cake", false, new Date(System.currentTimeMillis() + DAY));
            NewEventActivity screen = Robolectric.buildActivity(NewEventActivity.class).setup().get();
            ShadowActivity.IntentForResult asked = wizard(screen, R.id.task_btn, R.id.private_btn, R.id.task_social_btn);
            // Stands in for the editor finishing with RESULT_OK and the new task's id, which leads
            // the wizard to open its AddToEvent dialog.
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(NewEventActivity.NEW_EVENT_OBJECTID, task.getObjectId()));
            ShadowLooper.idleMainLooper();
            View dialog = screen.getFragmentManager().findFragmentByTag("AddToEvent").getView();
            LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.tasks_list_lin);
            // The dialog's rows load later, so the test waits for exactly one row before tapping
            // it.
            await("the party", () -> rows.getChildCount() == 1);
            rows.getChildAt(0).performClick();
            // The party is deleted meanwhile, so its update fails.
            if (gone)
                party.delete();
            dialog.findViewById(R.id.dialogRightButton).performClick();
            await("the update", screen::isFinishing);
            // A successful update shows no toast, so the latest toast text is null.
            assertEquals(gone ? screen.getString(R.string.add_to_event_fail_message) : null, ShadowToast.getTextOfLatestToast());
            if (!gone)
                assertEquals(Collections.singletonList(task.getObjectId()), party.<Event>fetch().getTasksList());
        }
    }

    // Opens an editor directly with the same three extras the wizard passes, skipping the wizard's
    // steps.
    private static <T extends Activity> T editor(Class<T> screen, int eventType, int access, int category) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra(NewEventActivity.EVENT_TYPE, eventType);
        i.putExtra(NewEventActivity.ACCESS_TYPE, access);
        i.putExtra(NewEventActivity.EVENT_CATEGORY_TYPE, category);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // Depth-first, pre-order search that includes the root itself; it returns the first view of
    // the kind, or null when none exists.
    private static <T extends View> T find(View root, Class<T> kind) {
        if (kind.isInstance(root))
            return kind.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), kind);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Sets a date button through its date and time picker. */
    private static void pick(Activity a, int button, Date when) {
        // The click must open a date and time dialog; the latest alert dialog is taken to be that
        // one.
        Backend.click(a, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Calendar uses the default time zone, and its months are 0-based like DatePicker's, so
        // the fields pass straight through.
        Calendar c = Calendar.getInstance();
        c.setTime(when);
        View root = dialog.getWindow().getDecorView();
        find(root, DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(root, TimePicker.class);
        time.setHour(c.get(Calendar.HOUR_OF_DAY));
        time.setMinute(c.get(Calendar.MINUTE));
        // Confirming with the positive button and then idling lets the screen receive the chosen
        // date before the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an add-media row, then a choice of the dialog it opens. */
    private static void choose(Activity a, int addRow, int choice) {
        // The click must have added the ChooseDialog fragment, whose dialog then holds the choice
        // view to tap.
        Backend.click(a, addRow);
        ((DialogFragment) a.getFragmentManager().findFragmentByTag("ChooseDialog")).getDialog().findViewById(choice).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A wide photo, as cameras take them. */
    private static byte[] redJpeg() {
        // 80 by 40 pixels, twice as wide as tall, so the fit-in-frame check in the social-event
        // test has empty bands to find.
        Bitmap red = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera app writes its photo where it was asked to, and answers OK. */
    private static void cameraPhoto(Activity a) throws Exception {
        // Consumes the next intent started for result, checks it is an image capture, and writes
        // the JPEG to the EXTRA_OUTPUT uri through the resolver. The result carries no data, so
        // the screen has to read the photo from the uri it supplied.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
            out.write(redJpeg());
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    /** The gallery answers the pick with a picture that the media store holds. */
    private static void galleryPhoto(Activity a) throws Exception {
        // Inserts a real media store image row, writes the JPEG into it, and returns that row's
        // uri as the picked data.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = a.getContentResolver().openOutputStream(picked)) {
            out.write(redJpeg());
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The wallet hands its picture over as WalletSelectActivity does. */
    private static void walletPhoto(Activity a) {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WalletCategoryActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The picture travels through the static field rather than the result intent, and the
        // result code is 1, not RESULT_OK.
        Constants.selectedWalletPicture = BitmapFactory.decodeByteArray(redJpeg(), 0, redJpeg().length);
        shadowOf(a).receiveResult(asked.intent, 1, null);
    }

    /** Saves a form whose fields are filled: the first press checks it, the second sends it. */
    private static Event create(Activity a) throws Exception {
        // The first press runs the checks and the second sends the form, so a form that fails a
        // check stops after the first press.
        save(a);
        save(a);
        return saved(a);
    }

    private static void save(Activity a) {
        Backend.click(a, R.id.saveBtn);
    }

    private static Event saved(Activity a) throws Exception {
        // Waits for the editor to finish, requires RESULT_OK, and loads the saved Event
        // synchronously by the NEW_EVENT_OBJECTID the editor returned.
        await("the save", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String id = shadowOf(a).getResultIntent().getStringExtra(NewEventActivity.NEW_EVENT_OBJECTID);
        return ParseQuery.getQuery(Event.class).get(id);
    }

    // Native graphics mode makes drawing into a Canvas produce real pixels for the photo checks.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSocialEventIsCheckedThenSavedWithItsPhotoRepeatAndReminder() throws Exception {
        user("Dana", Backend.uniquePhone());
        AgendaEventEditActivity screen = editor(AgendaEventEditActivity.class, 0, 0, 0);
        // An empty form is refused first for its missing photo.
        save(screen);
        assertEquals(screen.getString(R.string.please_add_photo), ShadowToast.getTextOfLatestToast());
        choose(screen, R.id.add_photo_lin, R.id.take_camera_lin);
        cameraPhoto(screen);
        // The wide photo fits inside its square frame: nothing is drawn above it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View framed = screen.findViewById(R.id.itemImage);
        Bitmap shown = Bitmap.createBitmap(framed.getWidth(), framed.getHeight(), Bitmap.Config.ARGB_8888);
        framed.draw(new Canvas(shown));
        // A 2:1 photo fitted into a square of side s fills only the band from s/4 to 3s/4, so the
        // centre is red and the point at s/5 lies above it, with no pixel drawn there.
        assertTrue(Color.red(shown.getPixel(framed.getWidth() / 2, framed.getHeight() / 2)) > 200);
        assertEquals(0, Color.alpha(shown.getPixel(framed.getWidth() / 2, framed.getHeight() / 5)));
        assertTrue(screen.findViewById(R.id.add_video_lin).isShown());
        save(screen);
        assertEquals(screen.getString(R.string.please_add_description), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.eventName, "picnic");
        type(screen, R.id.eventWhere, "the park");
        // Whole minutes since the epoch plus 1440, times 60000, gives exactly one day ahead with
        // zero seconds and milliseconds. The picker only sets hours and minutes, so this start can
        // later be compared for equality with the stored date.
        Date start = new Date((System.currentTimeMillis() / 60000 + 24 * 60) * 60000);
        pick(screen, R.id.startDateButton, start);
        // An end one hour before the start is replaced by start plus one hour, as the button text
        // then shows.
        pick(screen, R.id.endDateButton, new Date(start.getTime() - 60 * 60000));
        assertEquals(Utils.getDateFormatter().format(new Date(start.getTime() + 60 * 60000)),
                ((Button) screen.findViewById(R.id.endDateButton)).getText().toString());

        ((CheckBox) screen.findViewById(R.id.repeatCheckBox)).setChecked(true);
        // Position 4 of the basic repeat spinner opens the custom repeat layout; the 600 ms
        // advance lets delayed UI work finish before its visibility is checked.
        select(screen, R.id.repeat_basic_spinner, 4);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(screen.findViewById(R.id.custom_repeat_layout).isShown());
        // Position 0 here and position 1 of the interval spinner are what the stored CUSTOM_WEEKLY
        // mode with interval 2 comes from. Monday and Wednesday are stored as week days 1 and 3.
        select(screen, R.id.repeat_spinner, 0);
        select(screen, R.id.every_spinner, 1);
        ((CheckBox) screen.findViewById(R.id.mondayCheckBox)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.wednesdayCheckBox)).setChecked(true);
        Backend.click(screen, R.id.doneBtn);
        // This press runs the checks; the notification choice is made between it and the sending
        // press.
        save(screen);
        select(screen, R.id.notification_spinner, 1);
        save(screen);

        Event picnic = saved(screen);
        assertEquals("picnic", picnic.getName());
        assertEquals("the park", picnic.getWhere());
        assertEquals(start, picnic.getStartDate());
        assertEquals(Event.RepeatMode.CUSTOM_WEEKLY, picnic.getRepeatMode());
        assertEquals(Arrays.asList(1, 3), picnic.getExplicitWeekDays());
        assertEquals(2, picnic.getCustomRepeatInterval());
        // Position 1 of the notification spinner is expected to store the same periods as the
        // parsed two-hour string.
        assertEquals(EventNotificationHelper.NotificationPeriodListFromString(screen, screen.getString(R.string._2h)), picnic.getNotificationsPeriod());
        assertTrue(picnic.getImageResourceFile().getData().length > 0);

        // The fresh user's agenda lists exactly the one event just saved.
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.agendaListView);
        await("the new event in the agenda", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aCustomEventIsSavedWithItsSubjectNoteTypeAndMonthDays() throws Exception {
        user("Dana", Backend.uniquePhone());
        // A private event in category 3, the custom kind, in the professional editor.
        ProfessionalEventEditActivity screen = editor(ProfessionalEventEditActivity.class, 0, 1, 3);
        choose(screen, R.id.add_photo_lin, R.id.from_gallery_lin);
        galleryPhoto(screen);
        save(screen);
        // With a photo but no subject, the check asks for who the meeting is with.
        assertEquals(screen.getString(R.string.please_add_meeting_who), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.nameOfSubject, "Rex");
        type(screen, R.id.noteOfSubject, "vaccine");
        type(screen, R.id.nameOfCustom, "vet");
        ((CheckBox) screen.findViewById(R.id.repeatCheckBox)).setChecked(true);
        select(screen, R.id.repeat_basic_spinner, 4);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Position 1 gives CUSTOM_MONTHLY_EACH, and the two ticked day boxes are stored as month
        // days 1 and 15.
        select(screen, R.id.repeat_spinner, 1);
        ((CheckBox) screen.findViewById(R.id.month_1)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.month_15)).setChecked(true);
        Backend.click(screen, R.id.doneBtn);

        Event vet = create(screen);
        assertEquals("Rex", vet.getNameOfSubject());
        assertEquals("vaccine", vet.getNoteOfSubject());
        assertEquals("vet", vet.getCustomType());
        assertEquals(Event.EventAccessType.fromInt(1), vet.getEventAccessType());
        assertEquals(Event.RepeatMode.CUSTOM_MONTHLY_EACH, vet.getRepeatMode());
        assertEquals(Arrays.asList(1, 15), vet.getExplicitMonthDays());
        assertTrue(vet.getImageResourceFile().getData().length > 0);
    }

    @Test
    public void aFinanceTaskIsSavedWithItsAmountAndDate() throws Exception {
        user("Dana", Backend.uniquePhone());
        // A private task in category 2, the finance editor.
        FinanceTaskActivity screen = editor(FinanceTaskActivity.class, 1, 1, 2);
        choose(screen, R.id.add_photo_lin, R.id.wallet_lin);
        walletPhoto(screen);
        type(screen, R.id.nameOfSubject, "rent");
        save(screen);
        // A subject alone is not enough; the refusal asks for the topic before the amount is
        // filled.
        assertEquals(screen.getString(R.string.please_add_meeting_topic), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.amount, "1200");
        Date due = new Date(System.currentTimeMillis() + 5 * DAY);
        pick(screen, R.id.startDateButton, due);
        // Reopening the picker checks that it shows the chosen day; dismissing it without
        // confirming leaves the date unchanged.
        Backend.click(screen, R.id.startDateButton);
        Calendar shown = Calendar.getInstance();
        shown.setTime(due);
        DatePicker picker = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), DatePicker.class);
        assertEquals(shown.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        Event rent = create(screen);
        assertEquals("rent", rent.getNameOfSubject());
        assertEquals("1200", rent.getAmount());
        // due keeps its seconds and milliseconds, which the picker does not set, so both dates are
        // compared through the time formatter instead of with equals.
        assertEquals(Utils.getDateFormatterFortime().format(due), Utils.getDateFormatterFortime().format(rent.getStartDate()));
        assertEquals(false, rent.getEventType());
        // After saving, the shared wallet picture is left null, so it does not carry over to later
        // screens.
        assertEquals(null, Constants.selectedWalletPicture);
    }

    @Test
    public void anAdministrativeTaskIsSavedWithItsSubjectNoteAndPlace() throws Exception {
        user("Dana", Backend.uniquePhone());
        // A public task in category 3, the administrative editor.
        AdministrativeTaskActivity screen = editor(AdministrativeTaskActivity.class, 1, 0, 3);
        choose(screen, R.id.add_photo_lin, R.id.take_camera_lin);
        cameraPhoto(screen);
        type(screen, R.id.nameOfSubject, "passport");
        type(screen, R.id.noteOfSubject, "renew it");
        type(screen, R.id.eventWhere, "city hall");

        Event passport = create(screen);
        assertEquals("passport", passport.getNameOfSubject());
        assertEquals("renew it", passport.getNoteOfSubject());
        assertEquals("city hall", passport.getWhere());
        assertEquals(Event.TaskCategoryType.fromInt(3), passport.getTaskCategoryType());
    }

    @Test
    public void theItemScreenOpensTheEditorWhichLoadsTheItemAndSavesAChangedNameAndPhotoKeepingItsVoiceNote() throws Exception {
        user("Dana", Backend.uniquePhone());
        // The stored item carries a photo, a 1500-byte voice file with media mode 2, and a place,
        // all saved before the item screen opens it.
        Event dinner = Backend.item("dinner", true, new Date(System.currentTimeMillis() + DAY));
        ParseFile photo = new ParseFile("photo.jpg", redJpeg());
        photo.save();
        dinner.setImageResourceFile(photo);
        ParseFile voice = new ParseFile("voice.3gp", new byte[1500]);
        voice.save();
        dinner.setMediaResourceFile(voice);
        dinner.setMediaMode(2);
        dinner.setWhere("home");
        dinner.save();

        Intent show = new Intent(RuntimeEnvironment.getApplication(), AgendaItemActivity.class).putExtra(Event.ObjectIDKey, dinner.getObjectId());
        AgendaItemActivity item = Robolectric.buildActivity(AgendaItemActivity.class, show).setup().get();
        // The item screen shows a progress dialog while it loads; the test waits until it hides
        // before pressing the edit button.
        await("the item", () -> !ShadowProgressDialog.getLatestDialog().isShowing());
        Backend.click(item, R.id.leftButton);
        Intent edit = shadowOf(item).getNextStartedActivity();
        assertEquals(AgendaEventEditActivity.class.getName(), edit.getComponent().getClassName());

        AgendaEventEditActivity screen = Robolectric.buildActivity(AgendaEventEditActivity.class, edit).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.eventName);
        // Loading is asynchronous, so the name and the photo row are awaited together.
        await("the loaded item", () -> name.getText().toString().equals("dinner") && screen.findViewById(R.id.photo_item_lin).isShown());
        assertEquals("home", ((EditText) screen.findViewById(R.id.eventWhere)).getText().toString());
        await("the loaded voice note", () -> screen.findViewById(R.id.media_item_lin).isShown());
        Backend.click(screen, R.id.img_media_play);
        // Playing starts a viewer on a local file 1500 bytes long, which shows the stored voice
        // file was downloaded whole.
        assertEquals(1500, new File(shadowOf(screen).getNextStartedActivity().getData().getPath()).length());
        type(screen, R.id.eventName, "late dinner");
        // Closing the photo and taking a new one makes the save upload a different image file.
        Backend.click(screen, R.id.img_photo_close);
        choose(screen, R.id.add_photo_lin, R.id.take_camera_lin);
        cameraPhoto(screen);
        save(screen);
        save(screen);

        await("the update", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        dinner.fetch();
        assertEquals("late dinner", dinner.getName());
        assertEquals("home", dinner.getWhere());
        // A new url means a new photo file was stored, while the voice file and media mode stay as
        // they were.
        assertTrue(!photo.getUrl().equals(dinner.getImageResourceFile().getUrl()));
        assertEquals(2, dinner.getMediaMode());
        assertEquals(1500, dinner.getMediaResourceFile().getData().length);
    }

    private static void touch(DialogFragment dialog, int view, int action) {
        // A single touch at (1, 1) with down time and event time 0; idling afterwards runs
        // whatever the touch posted.
        dialog.getDialog().findViewById(view).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static DialogFragment dialog(Activity a, String tag) {
        // The 200 ms advance lets the fragment transaction commit, so the lookup by tag can find
        // the dialog; otherwise it returns null.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aVoiceNoteOrAVideoIsRecordedOrPickedPlayedRemovedAndUploadedWithTheItem() throws Exception {
        user("Dana", Backend.uniquePhone());
        // Recordings and shared files are written under this path, so it must exist first.
        new File(Constants.dordatixPath).mkdirs();
        AgendaEventEditActivity screen = editor(AgendaEventEditActivity.class, 0, 0, 0);
        choose(screen, R.id.add_photo_lin, R.id.take_camera_lin);
        cameraPhoto(screen);
        type(screen, R.id.eventName, "concert");

        // An 11 MiB recording made with a press and release is refused with the file length error,
        // and no media row appears.
        Recorder.recorded = 11 * 1024 * 1024;
        choose(screen, R.id.add_voice_lin, R.id.take_camera_lin);
        DialogFragment voice = dialog(screen, "AudioRecordDialog");
        touch(voice, R.id.audio_record_view, MotionEvent.ACTION_DOWN);
        touch(voice, R.id.audio_record_view, MotionEvent.ACTION_UP);
        Backend.awaitDialog(screen.getString(R.string.file_length_error));
        assertTrue(!screen.findViewById(R.id.media_item_lin).isShown());
        // After the refusal the item saves without media.
        Event withoutMedia = create(screen);
        assertEquals(0, withoutMedia.getMediaMode());
        assertEquals(null, withoutMedia.getMediaResourceFile());

        screen = editor(AgendaEventEditActivity.class, 0, 0, 0);
        choose(screen, R.id.add_photo_lin, R.id.take_camera_lin);
        cameraPhoto(screen);
        type(screen, R.id.eventName, "concert");
        // A 2000-byte video; here two presses on the record view are what lead to the media row,
        // as the following check shows.
        Recorder.recorded = 2000;
        choose(screen, R.id.add_video_lin, R.id.take_camera_lin);
        DialogFragment video = dialog(screen, "VideoRecordDialog");
        touch(video, R.id.video_record_view, MotionEvent.ACTION_DOWN);
        touch(video, R.id.video_record_view, MotionEvent.ACTION_DOWN);
        assertTrue(screen.findViewById(R.id.media_item_lin).isShown());
        Backend.click(screen, R.id.img_media_play);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The player gets a file-scheme uri to the 2000-byte recording.
        assertEquals(2000, new File(play.getData().getPath()).length());
        assertEquals("file", play.getData().getScheme());
        // Closing the media hides its row and brings back the add-voice row.
        Backend.click(screen, R.id.img_media_close);
        assertTrue(!screen.findViewById(R.id.media_item_lin).isShown());
        assertTrue(screen.findViewById(R.id.add_voice_lin).isShown());

        choose(screen, R.id.add_voice_lin, R.id.from_gallery_lin);
        // Picking a voice note asks for GET_CONTENT; the answer is a real audio row in the media
        // store holding 3000 zero bytes.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        Uri song = screen.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = screen.getContentResolver().openOutputStream(song)) {
            out.write(new byte[3000]);
        }
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(song));
        assertTrue(screen.findViewById(R.id.media_item_lin).isShown());

        // The picked audio replaces the removed video, so the stored file is 3000 bytes with mode
        // 2.
        Event concert = create(screen);
        assertEquals(2, concert.getMediaMode());
        assertEquals(3000, concert.getMediaResourceFile().getData().length);
    }

    /** An item as the editors save it: with a photo, and a where even when it is left empty. */
    private static Event asEdited(Event item) throws Exception {
        // Attaches a photo and sets an empty place, then saves, so the item looks the way the
        // editors store one.
        item.setImageResourceFile(Backend.image());
        item.setWhere("");
        item.save();
        return item;
    }

    /** The wizard gets the editor's answer for a new item, and shows its follow-up dialog with one row per offered item. */
    private static View followUp(NewEventActivity wizard, ShadowActivity.IntentForResult editor, Event created, String tag, int rows) throws Exception {
        // Stands in for the editor returning RESULT_OK with the created id, then waits until the
        // tagged dialog exists and lists exactly the given number of rows. The dialog's decor view
        // is returned for the taps.
        shadowOf(wizard).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra(NewEventActivity.NEW_EVENT_OBJECTID, created.getObjectId()));
        await("the offered items", () -> {
            DialogFragment d = (DialogFragment) wizard.getFragmentManager().findFragmentByTag(tag);
            return d != null && ((ViewGroup) d.getDialog().findViewById(R.id.tasks_list_lin)).getChildCount() == rows;
        });
        return ((DialogFragment) wizard.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void aNewEventTakesChosenTasksAndANewTaskJoinsAChosenEventOnBothSides() throws Exception {
        user("Dana", Backend.uniquePhone());
        // The task is due in one day and the event falls in two; both get the editor-style photo
        // and place.
        Event taxes = asEdited(Backend.item("taxes", false, new Date(System.currentTimeMillis() + DAY)));
        Event party = asEdited(Backend.item("party", true, new Date(System.currentTimeMillis() + 2 * DAY), 1));

        NewEventActivity wizard = Robolectric.buildActivity(NewEventActivity.class).setup().get();
        // A new event leads the wizard to its AddTasks dialog, whose one row is tapped and
        // confirmed.
        View dialog = followUp(wizard, wizard(wizard, R.id.event_btn, R.id.private_btn, R.id.event_social_btn), party, "AddTasks", 1);
        ((ViewGroup) dialog.findViewById(R.id.tasks_list_lin)).getChildAt(0).performClick();
        dialog.findViewById(R.id.dialogRightButton).performClick();
        await("the wizard to end", wizard::isFinishing);
        // Each poll fetches both items, and passes only when the event lists the task and the task
        // lists the event.
        await("both sides of the link", () -> {
            party.fetch();
            taxes.fetch();
            return party.getTasksList().contains(taxes.getObjectId()) && taxes.getLinkedEventList().contains(party.getObjectId());
        });

        // This event is saved without the photo and place that asEdited adds; the task wizard then
        // offers two rows.
        Backend.item("lunch", true, new Date(System.currentTimeMillis() + 3 * DAY), 1);
        Event meeting = asEdited(Backend.item("meeting", true, new Date(System.currentTimeMillis() + 3 * DAY), 1));
        Event slides = asEdited(Backend.item("slides", false, new Date(System.currentTimeMillis() + DAY), 1));
        NewEventActivity second = Robolectric.buildActivity(NewEventActivity.class).setup().get();
        dialog = followUp(second, wizard(second, R.id.task_btn, R.id.private_btn, R.id.task_social_btn), slides, "AddToEvent", 2);
        // The newest event comes first.
        View newest = ((ViewGroup) dialog.findViewById(R.id.tasks_list_lin)).getChildAt(0);
        assertEquals("meeting", ((TextView) newest.findViewById(R.id.task_name)).getText().toString());
        newest.performClick();
        dialog.findViewById(R.id.dialogRightButton).performClick();
        await("the wizard to end", second::isFinishing);
        await("both sides of the link", () -> {
            meeting.fetch();
            slides.fetch();
            return meeting.getTasksList().contains(slides.getObjectId()) && slides.getLinkedEventList().contains(meeting.getObjectId());
        });
    }

    @Test
    public void theGuestsPickedForANewEventAreInvitedAndTheInviteeSeesTheInvitation() throws Exception {
        // The creator is signed up last, so it is the current user when the event is saved. Gil's
        // number is stored with a leading plus.
        String gilPhone = Backend.uniquePhone(), hanaPhone = Backend.uniquePhone(), jonPhone = Backend.uniquePhone(), deskPhone = Backend.uniquePhone();
        ParseUser gil = user("Gil", "+" + gilPhone);
        Backend.onThisDevice(gil);
        ParseUser hana = user("Hana", hanaPhone);
        ParseUser jon = user("Jon", jonPhone);
        ParseUser desk = user("Desk", deskPhone);
        ParseUser dana = user("Dana", Backend.uniquePhone());
        String team = "team" + System.nanoTime();
        // Three group members: two phones with users, and one prefixed phone that no user has.
        for (String phone : Arrays.asList(hanaPhone, jonPhone, "1" + Backend.uniquePhone())) {
            GroupMemberEvent member = new GroupMemberEvent();
            member.setGroupId(team);
            member.setUserPhone(phone);
            member.save();
        }

        AgendaEventEditActivity screen = editor(AgendaEventEditActivity.class, 0, 0, 0);
        choose(screen, R.id.add_photo_lin, R.id.take_camera_lin);
        cameraPhoto(screen);
        type(screen, R.id.eventName, "wedding");
        // This press runs the checks only; the guests are added before the sending press.
        save(screen);
        Backend.click(screen, R.id.coming_with_name);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GroupManagerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBooleanExtra(GroupManagerActivity.IS_INVITE, false));
        ContactsModel contact = new ContactsModel();
        contact.setContactsName("Gil");
        // Gil's contact is written in a different form from his stored number, yet the assertions
        // below show he is invited.
        contact.setContactsPhone("0" + gilPhone.substring(3));
        // A short number: the end of Desk's phone, but not Desk's whole number.
        ContactsModel shortNumber = new ContactsModel();
        shortNumber.setContactsName("Desk");
        // A leading zero and the last five digits of the desk phone; the assertions show this
        // matches no user.
        shortNumber.setContactsPhone("0" + deskPhone.substring(deskPhone.length() - 5));
        GroupModel group = new GroupModel();
        group.setGroupId(team);
        group.setGroupName("team");
        group.setCount(3);
        // The group picker answers with result code 1 and lists of contacts and groups under fixed
        // keys.
        shadowOf(screen).receiveResult(picker.intent, 1, new Intent().putExtra("CONTACTS", new ArrayList<>(Arrays.asList(shortNumber, contact)))
                .putExtra("GROUPS", new ArrayList<>(Arrays.asList(group))));
        // The button joins the names in the order received, each followed by a comma.
        assertEquals("Desk,Gil,team,", ((Button) screen.findViewById(R.id.coming_with_name)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.send_invite_checkbox)).setChecked(true);
        save(screen);

        Event wedding = saved(screen);
        await("the invitations", () -> {
            wedding.fetch();
            return wedding.getAttendeeList().containsAll(Arrays.asList(gil.getObjectId(), hana.getObjectId(), jon.getObjectId()));
        });
        // The creator comes first, as going, then each guest as pending, the two lists in step; the short number invites nobody.
        assertEquals(dana.getObjectId(), wedding.getAttendeeList().get(0));
        assertEquals(4, wedding.getAttendeeList().size());
        assertEquals(Arrays.asList(true, false, false, false), wedding.getAttendeeListID());
        assertEquals(0, ParseQuery.getQuery("InvitedEvent").whereEqualTo("userId", desk.getObjectId()).count());
        await("the push to Gil", () -> Backend.pushTo(gil) != null);
        // Delivering Gil's push to the receiver opens the agenda with push type "1" and the
        // event's id.
        new DordatixPushBroadcastReceiver().present(RuntimeEnvironment.getApplication(), Backend.pushTo(gil));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AgendaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("PUSH_TYPE"));
        assertEquals(wedding.getObjectId(), opened.getStringExtra(Event.ObjectIDKey));

        // Signed in as Gil, the agenda's invite list shows the one invitation.
        ParseUser.logOut();
        ParseUser.logIn(gil.getUsername(), "secret1");
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_invite);
        ListView invites = (ListView) main.findViewById(R.id.invitesListView);
        await("the invitation", () -> invites.getAdapter() != null && invites.getAdapter().getCount() == 1);
        assertEquals("wedding", ((Event) invites.getAdapter().getItem(0)).getName());
    }

    @Test
    public void threeTypedLettersListMatchingPlacesAndAPickFillsTheFieldAndJoinsTheRecentPlaces() throws Exception {
        user("Dana", Backend.uniquePhone());
        // With two letters no lookup is made; with three, all three places match; with five, two
        // match.
        Places.known.addAll(Arrays.asList("Central Park, New York", "Central Station, Tel Aviv", "Dizengoff Center, Tel Aviv"));
        ProfessionalEventEditActivity screen = editor(ProfessionalEventEditActivity.class, 0, 0, 1);
        AutoCompleteTextView where = (AutoCompleteTextView) screen.findViewById(R.id.eventWhere);
        where.setText("Ce");
        assertEquals(0, where.getAdapter().getCount());
        where.setText("Cen");
        ShadowLooper.idleMainLooper();
        assertEquals(3, where.getAdapter().getCount());
        where.setText("Centr");
        ShadowLooper.idleMainLooper();
        assertEquals(2, where.getAdapter().getCount());
        // The suggestions drop down under the field, where a tap picks one.
        where.showDropDown();
        where.onCommitCompletion(new CompletionInfo(0, 1, null));
        assertEquals("Central Station, Tel Aviv", where.getText().toString());

        // The next editor lists the picked place as its only recent place.
        AgendaEventEditActivity next = editor(AgendaEventEditActivity.class, 0, 0, 0);
        ListView recent = (ListView) next.findViewById(R.id.autocompletePlacesListView);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Central Station, Tel Aviv", recent.getAdapter().getItem(0));
    }

    @Test
    public void afterANewPublicEventTheShareScreenOpensWithItsTextAndLink() throws Exception {
        user("Dana", Backend.uniquePhone());
        new File(Constants.dordatixPath).mkdirs();
        // A resolve info for a messaging app, registered for plain-text ACTION_SEND, so the share
        // screen has a target to send to.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);

        NewEventActivity wizard = Robolectric.buildActivity(NewEventActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = wizard(wizard, R.id.event_btn, R.id.public_btn, R.id.event_social_btn);
        AgendaEventEditActivity screen = Robolectric.buildActivity(AgendaEventEditActivity.class, asked.intent).setup().get();
        choose(screen, R.id.add_photo_lin, R.id.take_camera_lin);
        cameraPhoto(screen);
        type(screen, R.id.eventName, "barbecue");
        type(screen, R.id.eventWhere, "the beach");
        Event barbecue = create(screen);
        // Hands the editor's own result code and intent to the wizard, as the platform would on
        // return.
        shadowOf(wizard).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        await("the tasks offer", () -> wizard.getFragmentManager().findFragmentByTag("AddTasks") != null);
        View offer = ((DialogFragment) wizard.getFragmentManager().findFragmentByTag("AddTasks")).getDialog().getWindow().getDecorView();
        // The offer loads before its buttons act; declining the tasks leads to the ChooseShare
        // dialog.
        await("the offer to load", () -> !offer.findViewById(R.id.progressLayout).isShown());
        offer.findViewById(R.id.noButton).performClick();
        await("the share screen", () -> wizard.getFragmentManager().findFragmentByTag("ChooseShare") != null);
        DialogFragment share = (DialogFragment) wizard.getFragmentManager().findFragmentByTag("ChooseShare");
        share.getDialog().findViewById(R.id.whatsapp_share).performClick();
        Intent sent = shadowOf(wizard).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text names the event and its place, and ends with the event link carrying the
        // new object id.
        assertTrue(text, text.contains("barbecue") && text.contains(" in the beach"));
        assertTrue(text, text.endsWith("http://events.example/newEvent?id=" + barbecue.getObjectId()));
        // A non-empty file rides along as the stream extra.
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** A saved item with a photo, as an editor made it, opened again in its editor. */
    private static <T extends Activity> T reopened(Class<T> screen, Event item) throws Exception {
        // Gives the item a photo, saves it, and opens the editor with only the object id, waiting
        // until the photo row shows the item loaded.
        ParseFile photo = new ParseFile("photo.jpg", redJpeg());
        photo.save();
        item.setImageResourceFile(photo);
        item.save();
        T editor = Robolectric.buildActivity(screen, new Intent().putExtra(Event.ObjectIDKey, item.getObjectId())).setup().get();
        await("the loaded item", () -> editor.findViewById(R.id.photo_item_lin).isShown());
        return editor;
    }

    @Test
    public void editingShowsTheStoredProfileChoiceAndKeepsTheCustomType() throws Exception {
        user("Dana", Backend.uniquePhone());
        Event passport = Backend.item("passport", false, new Date(System.currentTimeMillis() + DAY));
        // The stored lock-screen and profile flags must appear in the editor's two checkboxes.
        passport.setEventCategoryType(Event.TaskCategoryType.fromInt(3));
        passport.setLockScreen(true);
        passport.setProfile(false);
        AdministrativeTaskActivity administrative = reopened(AdministrativeTaskActivity.class, passport);
        assertTrue(((CheckBox) administrative.findViewById(R.id.showLockScreenCheckBox)).isChecked());
        assertTrue(!((CheckBox) administrative.findViewById(R.id.showProfileCheckBox)).isChecked());

        Event vet = Backend.item("vet", true, new Date(System.currentTimeMillis() + DAY));
        // A custom event: after a changed note is saved, the custom type must be kept.
        vet.setEventCategoryType(Event.EventCategoryType.fromInt(3));
        vet.setNameOfSubject("Rex");
        vet.setCustomType("vet visit");
        ProfessionalEventEditActivity custom = reopened(ProfessionalEventEditActivity.class, vet);
        assertEquals("vet visit", ((EditText) custom.findViewById(R.id.nameOfCustom)).getText().toString());
        type(custom, R.id.noteOfSubject, "second dose");
        save(custom);
        save(custom);
        await("the update", custom::isFinishing);
        vet.fetch();
        assertEquals("second dose", vet.getNoteOfSubject());
        assertEquals("vet visit", vet.getCustomType());
    }
}
