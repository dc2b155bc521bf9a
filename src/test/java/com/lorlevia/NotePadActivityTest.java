/*
 * Robolectric tests for the trip notebook (NotePadActivity) and the slide and video shows it
 * opens. setUp grants audio and camera permissions, mounts external storage, builds the storage
 * tree and the trip's md folder, fixes the device name used in file names, and resets the static
 * fields of the three screens, which would otherwise carry over between tests. Each test launches
 * the notebook with Name "test" and Mode "0", clicks buttons or menu items, and feeds answers back
 * with receiveResult. It then checks files in md named like test_yyyyMMdd_HHmmss with the media's
 * extension, or the state of shadowed recorders and players.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.listeners.AppConfig;

/**
 * Jobs N1-N6 of the trip notebook, SS1 (photo slideshow) and the video show
 * (shared/gaps/jobs.md, sections 8, 9 and 14), from the intent that the recording screens send
 * (GuidingActivity itemGuidingSixth: Name, Mode "0"), on files made in the trip's md/ folder.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadActivityTest {

    private Application app;
    /** The trip's media folder: md/REGIONS/ of the reference library. */
    private File md;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The notebook's voice, video and photo buttons need these two permissions; they are
        // granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.prepareStorageDirs(app);
        md = new File(AppConfig.getBaseFolder(), AppConfig.buildDataPath(AppConfig.getRegionDir()));
        md.mkdirs();
        AppConfig.setDeviceName("test");        // the trip's time label (getTimeLabel)
        // Every data source reports a 1000 ms duration with no preparation delay;
        // ShadowMediaPlayer rejects a source it has no info for, so without this provider the
        // memo, slideshow and video players could not be given files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Static state outlives each test's activity.
        NotePadActivity.mediaType = 0;
        NotePadActivity.spo2Enabled = false;
        NotePadActivity.recordingActive = false;
        NotePadActivity.recorder = null;
        NotePadActivity.playbackRecorder = null;
        SlideShowActivity.fileIndex = -1;
        SlideShowActivity.shownCount = 0;
        // Starting from index 3, one speed-up gives x2.0 and two speed-downs then give x0.5, as
        // the video-show test expects.
        VideoShowActivity.speedIndex = 3;
    }

    private NotePadActivity launch() {
        Intent intent = new Intent(app, NotePadActivity.class);
        intent.putExtra("Name", "test");
        intent.putExtra("Mode", "0");
        return Robolectric.buildActivity(NotePadActivity.class, intent).setup().get();
    }

    private void tapItem(NotePadActivity act, int position) {
        // populateItems makes the ListView create its row views, so the row at the position exists
        // when performItemClick is called.
        shadowOf(act.listView).populateItems();
        shadowOf(act.listView).performItemClick(position);
    }

    private String note() {
        return AppConfig.readFileText(NotePadActivity.notePath);
    }

    private static void write(File file, int size) throws Exception {
        // Zero-filled bytes: only the file's existence and length matter to the code under test.
        Files.write(file.toPath(), new byte[size]);
    }

    private void photo(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(md, name))) {
            // A real 40×30 JPEG, so the slideshow has an image it can decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

    /** A camera app that answers the capture action. */
    private void cameraApp(String action) {
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        // Registers an activity with a filter for the action and the DEFAULT category, so the
        // capture intent resolves to a handler.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    @Test
    public void n1_typedNoteIsListedThenSaved() throws Exception {
        NotePadActivity act = launch();
        act.findViewById(R.id.writeButton).performClick();
        // The write button starts EditActivity for a result, with M set to "Y"; the typed text
        // comes back through receiveResult and becomes row 0 of the list.
        Intent editIntent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals("Y", editIntent.getStringExtra("M"));

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        ParametersActivityTest.typeEnter(edit.editor, "Source au col");
        shadowOf(act).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Source au col", act.listView.getItemAtPosition(0));

        // A row must be chosen before storing; storing writes it to a new dated note in md and
        // shows it in noteView.
        tapItem(act, 0);
        act.findViewById(R.id.storeButton).performClick();
        File file = new File(NotePadActivity.notePath);
        assertEquals(md, file.getParentFile());
        // Dated by the clock: <time label>_yyyyMMdd_HHmmss.txt
        assertTrue(file.getName(), file.getName().matches("test_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_\\d{6}\\.txt"));
        assertTrue(note().contains("Source au col"));
        assertTrue(act.noteView.getText().toString().contains("Source au col"));

        // The next notebook of the trip reuses this file.
        launch();
        assertEquals(file.getPath(), NotePadActivity.notePath);
    }

    @Test
    public void n2_dictatedChoiceIsSaved() {
        NotePadActivity act = launch();
        act.findViewById(R.id.speakButton).performClick();
        Intent speech = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());

        // Each recognized alternative becomes one list row; only the row tapped (index 1) is
        // written to the note.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("pont fermé", "mont fermé")));
        shadowOf(act).receiveResult(speech, Activity.RESULT_OK, heard);
        tapItem(act, 1);
        act.findViewById(R.id.storeButton).performClick();
        assertTrue(note().contains("mont fermé"));
        assertFalse(note().contains("pont fermé"));
    }

    @Test
    public void n3_spo2TypedByHandIsTaken() {
        NotePadActivity act = launch();
        // The seventh menu item switches the write button to InitValueActivity for a typed SpO2
        // value, which is confirmed by a toast after the looper runs.
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemNotepadSeventh));
        act.findViewById(R.id.writeButton).performClick();
        Intent valueIntent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(InitValueActivity.class.getName(), valueIntent.getComponent().getClassName());

        InitValueActivity value = Robolectric.buildActivity(InitValueActivity.class, valueIntent).setup().get();
        ParametersActivityTest.typeEnter(value.valueEditor, "97");
        // The value screen's own result code and intent are passed on, so any refusal there would
        // also reach the notebook.
        shadowOf(act).receiveResult(valueIntent, shadowOf(value).getResultCode(), shadowOf(value).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SpO2 Enregistré : 97", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void n4_memoIsRecordedToItsFileThenPlayed() throws Exception {
        NotePadActivity act = launch();
        // The first press starts a mono 3GP recording into md under a dated name; a second press
        // stops it, clears recordingActive and drops the recorder.
        act.findViewById(R.id.voiceButton).performClick();
        ShadowMediaRecorder recorder = shadowOf(NotePadActivity.recorder.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(1, recorder.getAudioChannels());
        File memo = new File(recorder.getOutputPath());
        assertEquals(md, memo.getParentFile());
        assertTrue(memo.getName(), memo.getName().matches("test_\\d{8}_\\d{6}\\.3gp"));

        act.findViewById(R.id.voiceButton).performClick();
        assertFalse(NotePadActivity.recordingActive);
        assertNull(NotePadActivity.recorder);

        write(memo, 64);                        // what the recorder leaves (the shadow writes nothing)
        // The fourth menu item plays the memo file; the shadow player shows it started on that
        // path.
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemNotepadFourth));
        ShadowMediaPlayer player = shadowOf(NotePadActivity.playbackRecorder.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(memo.getPath()), player.getDataSource());
    }

    @Test
    public void n5_videoAndPhotoCapturesGoThroughTheFileProvider() throws Exception {
        cameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
        cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
        NotePadActivity act = launch();

        act.findViewById(R.id.videoButton).performClick();
        Intent video = shadowOf(act).getNextStartedActivityForResult().intent;
        // The video capture writes to a FileProvider URI for temporary.mp4 in the external files
        // dir; on RESULT_OK the file is moved into md under a dated name, and the temporary file
        // is gone afterwards.
        Uri out = video.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorlevia.fileprovider", out.getAuthority());
        File temp = new File(app.getExternalFilesDir(""), "temporary.mp4");
        assertTrue(out.getPath(), out.getPath().endsWith("/temporary.mp4"));
        write(temp, 300);                       // the camera app writes the URI's file
        shadowOf(act).receiveResult(video, Activity.RESULT_OK, new Intent().setData(out));
        assertFalse(temp.exists());
        File[] videos = md.listFiles((dir, name) -> name.matches("test_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(1, videos.length);
        assertEquals(300, videos[0].length());

        act.findViewById(R.id.photoButton).performClick();
        Intent picture = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, picture.getAction());
        Uri jpg = picture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorlevia.fileprovider", jpg.getAuthority());
        write(new File(app.getExternalFilesDir(""), "temporary.jpg"), 200);
        // The photo result comes back with a null intent; the saved JPEG is found through the
        // temporary.jpg written beforehand, and its length shows the bytes were kept.
        shadowOf(act).receiveResult(picture, Activity.RESULT_OK, null);
        File[] photos = md.listFiles((dir, name) -> name.matches("test_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, photos.length);
        assertEquals(200, photos[0].length());
    }

    @Test
    public void ss1_photoSlideshowStepsThroughTheTripPhotosWithItsSound() throws Exception {
        photo("test_20260101_120000.jpg");
        photo("test_20260101_120500.jpg");
        // A photo whose name starts "autre" belongs to another trip, so the notebook passes Nbr
        // "2" for the two "test" photos.
        photo("autre_20260101_120500.jpg");
        File sound = new File(md, "test_20260101_121000.3gp");
        write(sound, 64);
        NotePadActivity act = launch();
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemNotepadThird));
        Intent show = shadowOf(act).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("2", show.getStringExtra("Nbr"));

        SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, show).setup().get();
        // The show begins at the earliest name and plays the trip's 3GP memo alongside; tapping
        // the view switcher advances to the next photo.
        assertEquals("test_20260101_120000.jpg", slides.currentFileName);
        assertEquals(DataSource.toDataSource(sound.getPath()), shadowOf(slides.voicePlayer.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(slides.voicePlayer.mediaPlayer).getState());
        slides.viewSwitcher.performClick();
        assertEquals("test_20260101_120500.jpg", slides.currentFileName);
    }

    @Test
    public void videoShowPlaysTheTripVideosInTurnAtTheChosenSpeed() throws Exception {
        write(new File(md, "test_20260101_120000.mp4"), 100);
        write(new File(md, "test_20260101_130000.mp4"), 100);
        // Only the two "test" videos are counted; the first plays, and the completion callback
        // moves on to the next by name.
        write(new File(md, "autre_20260101_110000.mp4"), 100);
        NotePadActivity act = launch();
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemNotepadSecond));
        Intent show = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("2", show.getStringExtra("Nbr"));

        VideoShowActivity videos = Robolectric.buildActivity(VideoShowActivity.class, show).setup().get();
        ShadowVideoView view = shadowOf(videos.videoView);
        assertEquals(new File(md, "test_20260101_120000.mp4").getPath(), view.getVideoPath());
        videos.findViewById(R.id.speedUpButton).performClick();
        assertEquals("x2.0", VideoShowActivity.speedLabel);
        videos.findViewById(R.id.speedDownButton).performClick();
        videos.findViewById(R.id.speedDownButton).performClick();
        assertEquals("x0.5", VideoShowActivity.speedLabel);

        view.getOnCompletionListener().onCompletion(null);
        assertEquals(new File(md, "test_20260101_130000.mp4").getPath(), view.getVideoPath());
    }
}
