/*
 * Walks the user through three panels (item kind, event or task; access, public or private; and
 * category), then opens the matching edit screen with those three choices as intent extras. When
 * that screen returns RESULT_OK with a new object id, the id and a kind code become this
 * activity's result, and a follow-up dialog is shown; any other result finishes at once. The
 * dialogs call back into this activity. For a public item stored in Constants.createdEvent, a
 * background task writes its image to a JPEG, builds share text and shows a share dialog, whose
 * callback finishes the activity. eventType, accessType and categoryType are the shared state:
 * onClick writes them, and the intents, callbacks and result read them.
 */
package com.dordatix.Activities.AgendaItemEdit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatix.Model.Event;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Constants;
import com.dordatix.Utils.ExecutorsController;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.ParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewEventActivity extends Activity implements View.OnClickListener, AddToEventDialog.AddToEventDialogInterface,
															AddTasksDialog.AddTaskDialogInterface, CustomShareDialog.CustomShareDialogInterface {

	/**
	 * Extra keys under which eventType, accessType and categoryType are passed to each edit
	 * screen; they are public so those screens can read the values back.
	 */
	public final static String EVENT_TYPE = "EVENT_TYPE";
	public final static String ACCESS_TYPE = "ACCESS_TYPE";
	public final static String EVENT_CATEGORY_TYPE = "EVENT_CATEGORY_TYPE";

	/**
	 * Keys exchanged with the edit screen and with this activity's caller: the created object's id
	 * comes back under NEW_EVENT_OBJECTID, and NEW_EVENT_TYPE carries 901 for an event or 902 for
	 * a task.
	 */
	public final static String NEW_EVENT_OBJECTID = "NEW_EVENT_OBJECTID";
	public final static String NEW_EVENT_TYPE = "NEW_EVENT_TYPE";

	/**
	 * Appended to Constants.dordatixPath, so every share overwrites the same file.
	 */
	private static final String SCREENSHOT_THEME_JPG = "/dordatix_agenda_image.jpg";

	protected DordatixNavigationBar navBarView;

	/**
	 * The four wizard panels; onBackPressed decides which step the user is on purely from their
	 * visibility, so only one should be visible at a time.
	 */
	private RelativeLayout eventTypeLayout;
	private RelativeLayout accessTypeLayout;
	private RelativeLayout eventCategoryLayout;
	private RelativeLayout taskCategoryLayout;

	private Button eventBtn, taskBtn;
	private Button publicBtn, privateBtn;

	/**
	 * Category buttons; their order in each row matches the category codes listed below, one list
	 * for events and one for tasks.
	 */
	private Button eventSocialBtn, eventProfessionalBtn, eventHealthBtn, eventCustomBtn;
	private Button taskSocialBtn, taskProfessionalBtn, taskFinanceBtn, taskAdministrativeBtn, taskCustomBtn;

	/**
	 * Title of the access panel, relabeled by onClick for events or tasks.
	 */
	private TextView accessTitle;

	/*
	 * 0 : event
	 * 1 : task
	 * */
	private int eventType = 0;

	/*
	 * 0 : public
	 * 1 : private
	 * */
	private int accessType = 0;

	/*
	 * event category
	 * 0 : social
	 * 1 : professional
	 * 2 : health
	 * 3 : custom
	 * */

	/*
	 * task category
	 * 0 : social
	 * 1 : professional
	 * 2 : finance
	 * 3 : administrative
	 * 4 : custom
	 * */

	private int categoryType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_event);

		navBarView = (DordatixNavigationBar) findViewById(R.id.navBarView);

		navBarView.setLeftButtonImage(null);
		navBarView.setRightButtonImage(null);


		eventTypeLayout= (RelativeLayout) findViewById(R.id.event_type_layout);
		accessTypeLayout = (RelativeLayout) findViewById(R.id.access_type_layout);
		eventCategoryLayout = (RelativeLayout) findViewById(R.id.event_category_type_layout);
		taskCategoryLayout = (RelativeLayout) findViewById(R.id.task_category_type_layout);

		// Only the kind panel starts visible; onBackPressed checks panels deepest first and relies
		// on just one being shown.
		eventTypeLayout.setVisibility(View.VISIBLE);
		eventCategoryLayout.setVisibility(View.GONE);
		accessTypeLayout.setVisibility(View.GONE);
		taskCategoryLayout.setVisibility(View.GONE);

		eventBtn = (Button) findViewById(R.id.event_btn);
		taskBtn = (Button) findViewById(R.id.task_btn);
		publicBtn = (Button) findViewById(R.id.public_btn);
		privateBtn = (Button) findViewById(R.id.private_btn);
		eventSocialBtn = (Button) findViewById(R.id.event_social_btn);
		eventProfessionalBtn = (Button) findViewById(R.id.event_professional_btn);
		eventHealthBtn = (Button) findViewById(R.id.event_health_btn);
		eventCustomBtn = (Button) findViewById(R.id.event_custom_btn);
		taskSocialBtn = (Button) findViewById(R.id.task_social_btn);
		taskProfessionalBtn = (Button) findViewById(R.id.task_professional_btn);
		taskFinanceBtn = (Button) findViewById(R.id.task_finance_btn);
		taskAdministrativeBtn = (Button) findViewById(R.id.task_administrative_btn);
		taskCustomBtn = (Button) findViewById(R.id.task_custom_btn);

		accessTitle = (TextView) findViewById(R.id.accessTitleTxt);

		eventBtn.setOnClickListener(this);
		taskBtn.setOnClickListener(this);
		publicBtn.setOnClickListener(this);
		privateBtn.setOnClickListener(this);
		eventSocialBtn.setOnClickListener(this);
		eventProfessionalBtn.setOnClickListener(this);
		eventHealthBtn.setOnClickListener(this);
		eventCustomBtn.setOnClickListener(this);
		taskSocialBtn.setOnClickListener(this);
		taskProfessionalBtn.setOnClickListener(this);
		taskFinanceBtn.setOnClickListener(this);
		taskAdministrativeBtn.setOnClickListener(this);
		taskCustomBtn.setOnClickListener(this);
	}
	
	/**
	 * Hides prev_layout and shows next_layout with forward animations (old panel leaves to the
	 * left, new one enters from the right); transfer_right is the mirror used when stepping back.
	 * Visibility changes before the animation is attached, so onBackPressed sees the new step
	 * immediately.
	 */
	public void transfer_left(View prev_layout, View next_layout) {
		prev_layout.setVisibility(View.GONE);
		prev_layout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_to_left));
		
		next_layout.setVisibility(View.VISIBLE);
		next_layout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_right));
	}

	public void transfer_right(View prev_layout, View next_layout) {
		prev_layout.setVisibility(View.GONE);
		prev_layout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_to_right));

		next_layout.setVisibility(View.VISIBLE);
		next_layout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_left));
	}

	/**
	 * Each button sets one of the three choice fields and either moves to the next panel or
	 * launches an edit screen. Example: task, then private, then finance gives eventType 1,
	 * accessType 1, categoryType 2 and opens FinanceTaskActivity.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.event_btn:
			eventType=0;
			transfer_left(eventTypeLayout, accessTypeLayout);

			accessTitle.setText(getString(R.string.access_event_type_label));
			publicBtn.setText(getString(R.string.public_event_label));
			privateBtn.setText(getString(R.string.private_event_label));
			// Constants.selectedEventType uses 1 for event and 2 for task, unlike eventType, which
			// uses 0 and 1; it is global state read outside this activity.
			Constants.selectedEventType = 1;
			break;

		case R.id.task_btn:
			eventType=1;
			transfer_left(eventTypeLayout, accessTypeLayout);

			accessTitle.setText(getString(R.string.access_task_type_label));
			publicBtn.setText(getString(R.string.public_task_label));
			privateBtn.setText(getString(R.string.private_task_label));
			Constants.selectedEventType = 2;
			break;

		case R.id.public_btn:
			accessType=0;
			// The access step leads to the category panel for the kind chosen before it, so it
			// depends on eventType having been set by the kind step.
			if(eventType==0) transfer_left(accessTypeLayout, eventCategoryLayout);
			else transfer_left(accessTypeLayout, taskCategoryLayout);

			break;

		case R.id.private_btn:
			accessType=1;
			if(eventType==0) transfer_left(accessTypeLayout, eventCategoryLayout);
			else transfer_left(accessTypeLayout, taskCategoryLayout);
			break;

		// Social opens AgendaEventEditActivity for both events and tasks; finance and
		// administrative tasks have their own screens, and the remaining categories open
		// ProfessionalEventEditActivity, with categoryType telling it which one.
		case R.id.event_social_btn:
			categoryType = 0;
			go_AgendaEventEditActivity();
			break;

		case R.id.event_professional_btn:
			categoryType = 1;
			go_ProfessionalActivity();
			break;

		case R.id.event_health_btn:
			categoryType = 2;
			go_ProfessionalActivity();
			break;

		case R.id.event_custom_btn:
			categoryType = 3;
			go_ProfessionalActivity();
			break;

		case R.id.task_social_btn:
			categoryType = 0;
			go_AgendaEventEditActivity();
			break;

		case R.id.task_professional_btn:
			categoryType = 1;
			go_ProfessionalActivity();
			break;

		case R.id.task_finance_btn:
			categoryType = 2;
			go_FinanceTaskActivity();
			break;

		case R.id.task_administrative_btn:
			categoryType = 3;
			go_AdministrativeTaskActivity();
			break;

		case R.id.task_custom_btn:
			categoryType = 4;
			go_ProfessionalActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * Each go_ method sends the same three extras and request code 2100, which onActivityResult
	 * matches; only the target class differs.
	 */
	private void go_AgendaEventEditActivity(){
		Intent i = new Intent(this, AgendaEventEditActivity.class);
		i.putExtra(EVENT_TYPE, eventType);
		i.putExtra(ACCESS_TYPE, accessType);
		i.putExtra(EVENT_CATEGORY_TYPE, categoryType);
		startActivityForResult(i, 2100);
		overridePendingTransition(R.animator.slide_in_left,R.animator.in_place);
	}

	private void go_FinanceTaskActivity(){
		Intent i = new Intent(this, FinanceTaskActivity.class);
		i.putExtra(EVENT_TYPE, eventType);
		i.putExtra(ACCESS_TYPE, accessType);
		i.putExtra(EVENT_CATEGORY_TYPE, categoryType);
		startActivityForResult(i, 2100);
		overridePendingTransition(R.animator.slide_in_left,R.animator.in_place);
	}

	private void go_AdministrativeTaskActivity(){
		Intent i = new Intent(this, AdministrativeTaskActivity.class);
		i.putExtra(EVENT_TYPE, eventType);
		i.putExtra(ACCESS_TYPE, accessType);
		i.putExtra(EVENT_CATEGORY_TYPE, categoryType);
		startActivityForResult(i, 2100);
		overridePendingTransition(R.animator.slide_in_left,R.animator.in_place);
	}

	private void go_ProfessionalActivity(){
		Intent i = new Intent(this, ProfessionalEventEditActivity.class);
		i.putExtra(EVENT_TYPE, eventType);
		i.putExtra(ACCESS_TYPE, accessType);
		i.putExtra(EVENT_CATEGORY_TYPE, categoryType);
		startActivityForResult(i, 2100);
		overridePendingTransition(R.animator.slide_in_left,R.animator.in_place);
	}

	/**
	 * A successful edit records this activity's result but keeps it open for a follow-up dialog:
	 * events get the add-tasks dialog, tasks the add-to-event dialog. Any other result code
	 * finishes with RESULT_CANCELED and an empty intent. Example: a task saved with id X yields
	 * NEW_EVENT_TYPE 902 and NEW_EVENT_OBJECTID X.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 2100) {

			Intent resultIntent = new Intent();

			if (resultCode == RESULT_OK)
			{
				String objectID = data.getExtras().getString(NEW_EVENT_OBJECTID);
				if(eventType == 0){
					resultIntent.putExtra(NEW_EVENT_TYPE, 901);
					showAddTasksDialog(this, objectID);
				}else{
					resultIntent.putExtra(NEW_EVENT_TYPE, 902);
					showAddToEventDialog(this, objectID);
				}

				resultIntent.putExtra(NEW_EVENT_OBJECTID, objectID);
				// setResult only records the result; the caller receives it when finish runs later
				// from a dialog or share callback.
				setResult(RESULT_OK, resultIntent);
			}else {
				setResult(RESULT_CANCELED, resultIntent);
				finish();
			}
		}
	}

	//////////////// Show Add To Event Dialog ...........................................
	void showAddToEventDialog(Context context, String eventID)
	{
		// Any dialog already under the tag "AddToEvent" is removed in the same transaction, so
		// only one copy shows; addToBackStack lets Back pop the dialog. The context is cast to
		// NewEventActivity, so callers must pass this activity.
		FragmentTransaction ft = ((NewEventActivity) context).getFragmentManager().beginTransaction();
		Fragment prev = ((NewEventActivity) context).getFragmentManager().findFragmentByTag("AddToEvent");
		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		// The dialog gets the object id and this activity as handler, so its result arrives at
		// AddToEventDoneCallback.
		AddToEventDialog newFragment = new AddToEventDialog();
		newFragment.setContent(context, eventID);
		newFragment.setAddToEventDialogInterfaceHandler(this);
		newFragment.show(ft, "AddToEvent");
	}

	/////////////// Show Add Tasks Dialog.............................................
	void showAddTasksDialog(Context context, String eventID)
	{
		// Same replace-by-tag pattern under "AddTasks"; this dialog reports to
		// AddTaskDialogDoneCallback.
		FragmentTransaction ft = ((NewEventActivity) context).getFragmentManager().beginTransaction();
		Fragment prev = ((NewEventActivity) context).getFragmentManager().findFragmentByTag("AddTasks");
		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		AddTasksDialog newFragment = new AddTasksDialog();
		newFragment.setContent(context, eventID);
		newFragment.setAddTaskDialogInterfaceHandler(this);
		newFragment.show(ft, "AddTasks");
	}

	/**
	 * Steps back one panel, checking the deepest panels first; only when none of those three is
	 * visible does Back leave the activity, with a slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		if (eventCategoryLayout.getVisibility() == View.VISIBLE){
			transfer_right(eventCategoryLayout, accessTypeLayout);
		}else if (taskCategoryLayout.getVisibility() == View.VISIBLE){
			transfer_right(taskCategoryLayout, accessTypeLayout);
		}else if (accessTypeLayout.getVisibility() == View.VISIBLE){
			transfer_right(accessTypeLayout, eventTypeLayout);
		}else {
			super.onBackPressed();
			overridePendingTransition(R.animator.in_place, R.animator.slide_out_right);
		}
	}

	/**
	 * param 0 ends the flow. A public item with Constants.createdEvent set is shared and finishes
	 * later through the share dialog callback; a private item, or one with no stored event,
	 * finishes now. Any other param returns to the kind panel to create another item, and the
	 * result already set stays in place.
	 */
	@Override
	public void AddTaskDialogDoneCallback(int param)
	{
		if (param == 0)
		{
			if (accessType == 0){

				if (Constants.createdEvent != null) {
					// The task's constructor reads and decodes the image on this calling thread;
					// only the JPEG write runs in doInBackground.
					ExecutorsController.INSTANCE.executeTask(new ShareScreenAsyncTask(Constants.createdEvent));
				}else finish();
			}
			else
			{
				finish();
			}
		}
		else
		{
			eventTypeLayout.setVisibility(View.VISIBLE);
			accessTypeLayout.setVisibility(View.GONE);
			eventCategoryLayout.setVisibility(View.GONE);
			taskCategoryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same branching as AddTaskDialogDoneCallback, for the add-to-event dialog that follows
	 * creating a task.
	 */
	@Override
	public void AddToEventDoneCallback(int param) {
		if (param == 0)
		{
			if (accessType == 0){
				if (Constants.createdEvent != null) {
					ExecutorsController.INSTANCE.executeTask(new ShareScreenAsyncTask(Constants.createdEvent));

				}else finish();

			}
			else finish();
		}
		else
		{
			eventTypeLayout.setVisibility(View.VISIBLE);
			accessTypeLayout.setVisibility(View.GONE);
			eventCategoryLayout.setVisibility(View.GONE);
			taskCategoryLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Writes the event image to a JPEG off the main thread, then on the main thread builds subject
	 * and body text and opens the share dialog. The share link is a fixed prefix followed by the
	 * event's object id.
	 */
	private final class ShareScreenAsyncTask extends AsyncTask<Void, Void, File>{

		private final String DOWNLOAD_URL_FORMATTED_STRING = "http://events.example/newEvent?id=";

		private final Bitmap abmp;
		private Event event;
		private final String downloadUrl;
		byte[] bytes;

		private ShareScreenAsyncTask(Event event) {
			downloadUrl = DOWNLOAD_URL_FORMATTED_STRING + event.getObjectId();
			try {
				// If reading the data throws, bytes stays null, so abmp is null, no file is
				// written and the share carries no image.
				bytes = event.getImageResourceFile().getData();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			abmp = bytes != null ? BitmapFactory.decodeByteArray(bytes , 0, bytes.length) : null;
			this.event = event;
		}

		@Override
		protected File doInBackground(Void... params) {
			// A null bitmap gives a null file, which onPostExecute turns into a null Uri.
			return abmp != null ? saveScreenCapture(abmp) : null;
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
			// Without a readable image the item is shared without a picture.
			Uri uri = file != null ? Uri.fromFile(file) : null;

			// Both resources are format strings filled with the event name. The body is the
			// subject, the share text, a line with the label and formatted start date (plus " in "
			// and the place when the place is non-empty), and finally the link.
			String subject = String.format(getString(R.string.share_message_subject), event.getName());

			String text = subject + "\n" + String.format(getString(R.string.share_message_text), event.getName());

			text += "\n" + getString(R.string.that_event_on) + Utils.getDateFormatter().format(event.getStartDate());

			if(!event.getWhere().equals("")){
				text += " in " + event.getWhere();
			}

			text += "\n" + downloadUrl;

			showCustomShareDialog(NewEventActivity.this, subject, text, uri, downloadUrl, event);
		}

		private File saveScreenCapture(Bitmap abmp) {
			File file = new File(Constants.dordatixPath + SCREENSHOT_THEME_JPG);
			// The previous capture is deleted before writing; JPEG quality is 85. A write failure
			// is logged and null is returned.
			file.delete();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				// If compress reports failure, null is returned; the finally block still closes
				// the stream on that early return and on the exception path.
				if (!abmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut)) {
					return null;
				}
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				Log.d("SHARE", String.valueOf(e.getMessage()));
				return null;
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException ignored) {
					}
				}
			}

			return file;
		}
	}

	//////////////// Show Share Dialog......................................................
	void showCustomShareDialog(Context context, String subject, String text, Uri uri, String downloadUrl, Event event)
	{
		// Same replace-by-tag pattern under "ChooseShare"; the dialog receives the event, share
		// text, image Uri (possibly null) and link, and reports back to
		// CustomShareDialogDoneCallback.
		FragmentTransaction ft = ((NewEventActivity) context).getFragmentManager().beginTransaction();
		Fragment prev = ((NewEventActivity) context).getFragmentManager().findFragmentByTag("ChooseShare");
		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		CustomShareDialog newFragment = new CustomShareDialog();
		newFragment.setCustomShareDialogInterfaceHandler(this);
		newFragment.setContent(context, event);
		newFragment.setShareData(subject, text, uri, downloadUrl);

		newFragment.show(ft, "ChooseShare");
	}

	/**
	 * Closing the share dialog finishes the activity, which delivers the result set in
	 * onActivityResult.
	 */
	@Override
	public void CustomShareDialogDoneCallback() {
		finish();
	}
}
