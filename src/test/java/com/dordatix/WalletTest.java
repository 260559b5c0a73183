/*
 * Tests the picture wallet end to end against the Parse server reached through Backend. Rows are
 * made with picture() and removed per category by emptyCategory(), and the screens are built with
 * Robolectric and read back through freshly built grid cells. Each test signs in first and empties
 * the category it uses, so rows from earlier runs do not change the counts. Loading and saving
 * finish later, so the tests poll with await. Gallery.picture and the Constants fields are static,
 * so their values carry over between tests, including into WallpaperTest.
 */
package com.dordatix;

import static com.dordatix.Backend.await;
import static com.dordatix.Backend.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordatix.Activities.Wallet.WalletCategoryActivity;
import com.dordatix.Activities.Wallet.WalletCategoryFragment;
import com.dordatix.Activities.Wallet.WalletSelectActivity;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Model.WalletModel;
import com.dordatix.Model.WalletStatistic;
import com.dordatix.Utils.Constants;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The wallet of pictures: its categories, upload, delete and picking a picture for a caller, against the local Parse server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest extends AppTest {

    /** The device's gallery and camera (the MediaStore): every picture it hands out is the file at {@code picture}. */
    public static class Gallery extends ContentProvider {
        /**
         * Absolute path of the temp file written by holds. It is static so that the provider
         * instance Robolectric creates and the test read the same value. Until holds runs it is
         * null, and query then returns a row holding null.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            // Reports the provider as ready; it has nothing to load.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // A one-column cursor with a single row, whatever the uri, selection or order, so
            // every lookup of a picture's DATA path gives the same file.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted or updated here; both this method and update report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        /** The gallery and camera of this device, holding a picture of one colour. */
        static void holds(int color) throws Exception {
            Robolectric.setupContentProvider(Gallery.class, "media");
            // Each call writes a new temp file, and picture then points only at the latest one.
            File file = File.createTempFile("picture", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Backend.png(color));
            }
            picture = file.getAbsolutePath();
        }
    }

    /** The device's geocoder: the point where the device stands is in Israel. */
    @Implements(Geocoder.class)
    public static class IsraelGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Locale.US only sets the address locale; the country name is set by hand below.
            Address here = new Address(Locale.US);
            here.setCountryName("Israel");
            // Answers only when both coordinates equal these literals exactly, the point the last
            // test gives the GPS provider. Any other point gets an empty list and so no country.
            return lat == 32.08 && lng == 34.78 ? Collections.singletonList(here) : Collections.<Address>emptyList();
        }
    }

    /**
     * True when red, green and blue each differ from the expected colour by less than 40, and
     * alpha is ignored. For example, pixel (230,20,10) is near RED (255,0,0), because 25, 20 and
     * 10 are all under 40.
     */
    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /**
     * Reads the pixel at the centre using integer division, so a 5x5 bitmap is read at (2,2).
     */
    static int middle(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A wallet row of the category, with a picture of the colour (or none, for 0). */
    private static WalletModel picture(int category, int color) throws Exception {
        WalletModel w = new WalletModel();
        w.setCategory(category);
        // The row takes the current user's objectId, so signedIn must have run first.
        w.setUserID(ParseUser.getCurrentUser().getObjectId());
        // Colour 0 is Color.TRANSPARENT and marks a row with no picture; such a row gets no image
        // file at all.
        if (color != 0) {
            ParseFile file = new ParseFile("picture.png", Backend.png(color));
            // The upload blocks and finishes here, before the row that refers to it is saved.
            file.save();
            w.setImageResourceFile(file);
        }
        // A blocking save, so the row is on the server by the time picture returns.
        w.save();
        return w;
    }

    /**
     * Matches the rows of every user with this category number, not only those of the signed-in
     * user.
     */
    private static ParseQuery<WalletModel> category(int category) {
        return ParseQuery.getQuery(WalletModel.class).whereEqualTo("category", category);
    }

    /** Earlier runs' pictures leave the category. */
    private static void emptyCategory(int category) throws Exception {
        // find and delete both block, one request per row; an empty category leaves nothing to do.
        for (WalletModel w : category(category).find())
            w.delete();
    }

    private static Intent categoryIntent(int category) {
        // The category number goes in as an int extra under WALLET_CATEGORY, which the test below
        // checks is how the category screen passes it.
        return new Intent(RuntimeEnvironment.getApplication(), WalletSelectActivity.class).putExtra(WalletSelectActivity.WALLET_CATEGORY, category);
    }

    private static GridView grid(Activity select) {
        return (GridView) select.findViewById(R.id.grid_wallet_picture);
    }

    /**
     * Builds a fresh cell for the position from the adapter and reads the centre colour of its
     * image. The cast needs the cell to hold a BitmapDrawable by then.
     */
    private static int cellColor(GridView grid, int position) {
        ImageView cell = (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.imgWalletPicture);
        return middle(((BitmapDrawable) cell.getDrawable()).getBitmap());
    }

    @Test
    public void theTenCategoriesOpenAndACategoryShowsItsPicturesFromTheServer() throws Exception {
        signedIn("Dana");
        // Category 4 is emptied and given two pictures. The blue one goes to category 5, so a grid
        // count of exactly 2 shows that only category 4 was loaded.
        emptyCategory(4);
        picture(4, Color.RED);
        picture(4, Color.GREEN);
        picture(5, Color.BLUE);

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_wallet);
        WalletCategoryFragment wallet = (WalletCategoryFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container);
        // The array order is the category numbering: clicking the n-th row must start the grid
        // with category n. So health is 4, shopping 7 and social 8, the numbers the other tests
        // use.
        int[] rows = {R.id.administrativeLayout, R.id.educationLayout, R.id.financeLayout, R.id.gardeningLayout, R.id.healthLayout,
                R.id.professionalLayout, R.id.religiousLayout, R.id.shoppingLayout, R.id.socialLayout, R.id.sportLayout};
        for (int n = 0; n < rows.length; n++) {
            wallet.getView().findViewById(rows[n]).performClick();
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only the
            // start caused by its own click.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(WalletSelectActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(n, opened.getIntExtra(WalletSelectActivity.WALLET_CATEGORY, -1));
        }

        GridView grid = grid(Robolectric.buildActivity(WalletSelectActivity.class, categoryIntent(4)).setup().get());
        // The grid fills only after the server answers, so its count is polled rather than read at
        // once.
        await("the health pictures", () -> grid.getAdapter().getCount() == 2);
        // The test does not fix the cell order, so each colour may be in either cell.
        assertTrue(near(cellColor(grid, 0), Color.RED) || near(cellColor(grid, 1), Color.RED));
        assertTrue(near(cellColor(grid, 0), Color.GREEN) || near(cellColor(grid, 1), Color.GREEN));
    }

    @Test
    public void aPictureFromTheCameraIsUploadedToTheCategory() throws Exception {
        ParseUser user = signedIn("Dana");
        // Category 7 is emptied so that the single upload is the only row, which getFirst then
        // reads.
        emptyCategory(7);
        // Every media lookup now resolves to a blue file, so the uploaded picture must come out
        // blue.
        Gallery.holds(Color.BLUE);
        WalletSelectActivity select = Robolectric.buildActivity(WalletSelectActivity.class, categoryIntent(7)).setup().get();

        Backend.click(select, R.id.imgUpload);
        DialogFragment choose = (DialogFragment) select.getFragmentManager().findFragmentByTag("ChooseDialog");
        choose.getDialog().findViewById(R.id.take_camera_lin).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Hands back RESULT_OK with a null data intent, so the picture has to be found without any
        // data from the camera result.
        shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, null);

        await("the uploaded picture in the grid", () -> grid(select).getAdapter().getCount() == 1);
        WalletModel saved = category(7).getFirst();
        // The row's userID column must hold the uploader's objectId.
        assertEquals(user.getObjectId(), saved.getString("userID"));
        byte[] data = saved.getImageResourceFile().getData();
        // Decodes the bytes stored on the server, not the screen's copy, and checks that the
        // centre is blue.
        assertTrue(near(middle(android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length)), Color.BLUE));
    }

    @Test
    public void deleteRemovesTheChosenPictureOnTheServerAndOnScreen() throws Exception {
        signedIn("Dana");
        emptyCategory(8);
        // A row with no picture sits next to the two coloured ones. The grid still waits for a
        // count of 2, so rows without a picture are not shown.
        picture(8, 0);
        WalletModel red = picture(8, Color.RED);
        WalletModel green = picture(8, Color.GREEN);
        WalletSelectActivity select = Robolectric.buildActivity(WalletSelectActivity.class, categoryIntent(8)).setup().get();
        GridView grid = grid(select);
        await("the pictures", () -> grid.getAdapter().getCount() == 2);

        // If cell 0 is not green, the green picture is taken to be in cell 1.
        int greenCell = near(cellColor(grid, 0), Color.GREEN) ? 0 : 1;
        // Clicks the delete button inside a freshly built cell for that position.
        grid.getAdapter().getView(greenCell, null, grid).findViewById(R.id.imgWalletDelete).performClick();
        // The server no longer has the green row, while the red row in the same category is kept.
        await("the green picture to go", () -> category(8).whereEqualTo("objectId", green.getObjectId()).count() == 0);
        assertEquals(1, category(8).whereEqualTo("objectId", red.getObjectId()).count());
        // The grid must shrink to a single cell, and that cell must be the red one.
        await("the grid without it", () -> grid.getAdapter().getCount() == 1 && near(cellColor(grid, 0), Color.RED));
    }

    @Test
    @Config(shadows = IsraelGeocoder.class)
    public void aPickedPictureReturnsToTheCallerAndIsCountedByCountry() throws Exception {
        signedIn("Dana");
        emptyCategory(4);
        WalletModel red = picture(4, Color.RED);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        // Enables GPS with a last known location at 32.08, 34.78, the one point IsraelGeocoder
        // maps to Israel.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // First for an event, then for a task (NewEventActivity sets the type before the edit screen opens the wallet).
        for (int type = 1; type <= 2; type++) {
            // Both fields are static and survive between passes and tests, so both are reset. The
            // type tells who asked for a picture (1 event, 2 task), and clearing the picture stops
            // the later check from passing on an old bitmap.
            Constants.selectedEventType = type;
            Constants.selectedWalletPicture = null;
            WalletCategoryActivity categories = Robolectric.buildActivity(WalletCategoryActivity.class).setup().get();
            Backend.click(categories, R.id.healthLayout);
            ShadowActivity.IntentForResult opened = shadowOf(categories).getNextStartedActivityForResult();
            // The categories screen must open the grid for a result with request code
            // WALLET_PICTURE.
            assertEquals(Constants.WALLET_PICTURE, opened.requestCode);

            // Built from the intent the categories screen started, so it gets the health category
            // it carries.
            WalletSelectActivity select = Robolectric.buildActivity(WalletSelectActivity.class, opened.intent).setup().get();
            GridView grid = grid(select);
            await("the picture", () -> grid.getAdapter().getCount() == 1);
            // Clicks position 0, with id 0, through the grid's item-click path.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            await("the wallet to close", select::isFinishing);
            // The wallet returns result code 1, not RESULT_OK, which is -1.
            assertEquals(1, shadowOf(select).getResultCode());

            // The two screens are built separately, so the grid's result is passed on by hand; the
            // categories screen must then finish with result 1 as well.
            shadowOf(categories).receiveResult(opened.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            assertTrue(categories.isFinishing());
            assertEquals(1, shadowOf(categories).getResultCode());
            assertTrue(near(middle(Constants.selectedWalletPicture), Color.RED));

            // Copied to a final local for the lambda: after pass 1 the expected sum is 1, and
            // after pass 2 it is 2.
            final int downloads = type;
            await("the download count", () -> {
                // Both passes must reuse one statistic row for the picture; a second row would
                // fail size() == 1.
                List<WalletStatistic> rows = ParseQuery.getQuery(WalletStatistic.class).whereEqualTo("walletID", red.getObjectId()).find();
                return rows.size() == 1 && "Israel".equals(rows.get(0).getCountryName())
                        && rows.get(0).getEventDownload() + rows.get(0).getTaskDownload() == downloads;
            });
        }
        // The event pass added one event download and the task pass one task download; no
        // wallpaper download was made.
        WalletStatistic counted = ParseQuery.getQuery(WalletStatistic.class).whereEqualTo("walletID", red.getObjectId()).getFirst();
        assertEquals(1, counted.getEventDownload());
        assertEquals(1, counted.getTaskDownload());
        assertEquals(0, counted.getWallPaperDownload());
    }
}
