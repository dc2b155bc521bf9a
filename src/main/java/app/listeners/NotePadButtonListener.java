/*
 * Handles the NotePadActivity buttons, picking the behaviour from the action code fixed at
 * construction: 0 toggles voice recording, 1 opens an SpO2 entry screen or a text editor, 2 writes
 * into the note file, 3 starts speech recognition, and any other code stops recording and starts
 * video capture. State is shared through NotePadActivity statics such as recorder,
 * recordingActive, mediaType, captureUri, logWriter and syncLock. Before each launch through the
 * activity's resultLauncher, mediaType is set to its own value (6, 4, 3 or 1). The button colour
 * shows the outcome: red while recording, green after stopping, blue and disabled after saving.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.lorlevia.EditActivity;
import com.lorlevia.InitValueActivity;
import com.lorlevia.NotePadActivity;
import com.lorlevia.R;
import com.lorlevia.VoiceRecorder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public final class NotePadButtonListener implements View.OnClickListener {

    public final NotePadActivity activity;
    public final Button button;
    public final int action;

    public NotePadButtonListener(NotePadActivity activity, Button button, int action) {
        this.action = action;
        this.activity = activity;
        this.button = button;

    }

    @Override
    public final void onClick(View view) {

        Button btn = button;
        NotePadActivity notePadActivity = activity;

        PrintWriter writer;

        Context context;

        Intent intent;
        String filePath;
        int mediaType;
        File noteFile;

        switch (action) {

            case 0 :

                mediaType = NotePadActivity.mediaType;
                // getClass() is called only for its side effect of throwing NullPointerException
                // when the activity is null; its result is dropped.
                notePadActivity.getClass();
                if (!NotePadActivity.recordingActive) {
                    // The recorder is created and started before recordingActive is set, so if
                    // either step throws, the flag stays false and the next press tries to start
                    // again.
                    filePath = NotePadActivity.buildMediaPath(3);

                    try {
                        NotePadActivity.recorder = new VoiceRecorder(filePath, notePadActivity.soundMode);
                        NotePadActivity.recorder.startRecording();
                        NotePadActivity.recordingActive = true;
                        btn.setTextColor(Color.RED);
                        AppConfig.showDelayedToast(view.getContext(), "Attention Enregistrement", 1, 0);
                        AppConfig.showDelayedToast(view.getContext(), "Appuyer pour Stopper", 1, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppConfig.showDelayedToast(view.getContext(), "Non Autorisé !", 1, 0);
                    }

                } else {
                    // The flag and green colour are set before stopping, so a stop() that throws
                    // still leaves the button in its start state.
                    NotePadActivity.recordingActive = false;
                    btn.setTextColor(Color.GREEN);

                    try {
                        VoiceRecorder recorder = NotePadActivity.recorder;
                        if (recorder != null) {
                            recorder.mediaRecorder.stop();
                            recorder.mediaRecorder.reset();
                            recorder.mediaRecorder.release();
                        }

                        NotePadActivity.recorder = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("NOTEPAD", " STOP Recorder Exception ");
                    }
                }

                break;

            case 1:

                mediaType = NotePadActivity.mediaType;
                notePadActivity.getClass();
                if (!NotePadActivity.spo2Enabled)
                    AppConfig.showDelayedToast(view.getContext(), view.getContext().getString(R.string.notepad_item_3), 0, 0);

                intent = new Intent();
                context = notePadActivity;
                // mediaType 6 goes with the SpO2 entry launch and is replaced by 4 when the text
                // editor is opened instead.
                mediaType = 6;
                if (NotePadActivity.spo2Enabled) {
                    intent.setClass(context, InitValueActivity.class);
                    intent.putExtra("In", "OXY");
                } else {
                    intent.setClass(context, EditActivity.class);
                    intent.putExtra("Text", "");
                    intent.putExtra("M", "Y");
                    mediaType = 4;
                }

                NotePadActivity.mediaType = mediaType;
                notePadActivity.resultLauncher.launch(intent);
                // The button is enabled and given its default colour right after the launch,
                // without waiting for the result.
                btn.setEnabled(true);
                btn.setTextColor(NotePadActivity.defaultTextColor);

                break;

            case 2:

                mediaType = NotePadActivity.mediaType;
                notePadActivity.getClass();

                try {
                    filePath = NotePadActivity.notePath;
                    noteFile = new File(filePath);
                    boolean fileExits = noteFile.exists();

                    boolean flushFlag = !fileExits;

                    filePath = NotePadActivity.notePath;

                    // Both FileWriter modes create a missing file; append mode is chosen only when
                    // the note exists, so its earlier text is kept. The true second PrintWriter
                    // argument flushes on each println.
                    if (flushFlag) {
                        writer = new PrintWriter(new FileWriter(filePath, false), true);
                    } else {
                        writer = new PrintWriter(new FileWriter(filePath, true), true);
                    }

                    NotePadActivity.logWriter = writer;
                    NotePadActivity.logWriterOpen = true;

                    // If active is set, the else branch writes the pending name and clears active,
                    // so the next save writes the selected item instead.
                    if (!notePadActivity.active) {

                        // With no list item selected, nothing is written and the file is only
                        // closed.
                        if (NotePadActivity.syncLock != null) {

                            if (NotePadActivity.spo2Enabled) {
                                String str = NotePadActivity.syncLock.toString();
                                try {
                                    int xx;
                                    // In SpO2 mode the selected item's text must be a whole number
                                    // from 0 to 100: "87" is saved as byte 87 with a toast, "120"
                                    // is skipped with no message, and "abc" throws
                                    // NumberFormatException and shows an error toast.
                                    if (NotePadActivity.spo2Enabled && (xx = Integer.parseInt(str)) >= 0 && xx <= 100) {
                                        AppConfig.setSportCode((byte) xx);
                                        AppConfig.showDelayedToast(view.getContext(), "SpO2 Enregistré : " + xx, 2, 0);
                                    }
                                } catch (NumberFormatException e) {
                                    AppConfig.showDelayedToast(view.getContext(), "E/S Erreur !", 1, 2000);
                                    e.printStackTrace();

                                }
                            } else {
                                // Otherwise the item's text goes on a new line at the end of the
                                // note.
                                NotePadActivity.logWriter.println();
                                NotePadActivity.logWriter.append(NotePadActivity.syncLock.toString());
                            }
                        }
                    } else {
                        notePadActivity.active = false;
                        NotePadActivity.logWriter.println();
                        NotePadActivity.logWriter.print(NotePadActivity.pendingName);
                    }
                    NotePadActivity.logWriter.close();
                    btn.setEnabled(false);
                    btn.setTextColor(Color.BLUE);

                    if (!NotePadActivity.spo2Enabled) {
                        AppConfig.showDelayedToast(view.getContext(), "OK, Texte Sauvegardé", 2, 0);
                    }
                } catch (IOException e) {
                    AppConfig.showDelayedToast(view.getContext(), "Pb Stockage !", 1, 0);
                    e.printStackTrace();
                }

                // The note is reloaded even when writing failed, then scrolled by 20 pixels per
                // line: 30 lines give a scroll of 600.
                notePadActivity.noteView.setText(AppConfig.readFileText(NotePadActivity.notePath));
                TextView noteView = notePadActivity.noteView;
                noteView.setScrollY(noteView.getLineCount() * 20);
                break;

            case 3:
                mediaType = NotePadActivity.mediaType;
                notePadActivity.getClass();

                // The action and extras are the platform speech recognizer's keys, asking for
                // free-form input with a French prompt.
                intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                intent.putExtra("android.speech.extra.PROMPT", "Reconnaissance de la Voix");
                NotePadActivity.mediaType = 3;

                ActivityResultLauncher<Intent> launcher = notePadActivity.resultLauncher;
                launcher.launch(intent);
                String string = "Parler SVP !";
                AppConfig.showDelayedToast(view.getContext(), string, 0, 0);
                btn.setEnabled(true);
                btn.setTextColor(NotePadActivity.defaultTextColor);
                break;

            default:

                mediaType = NotePadActivity.mediaType;
                notePadActivity.getClass();

                // Any running voice recording is stopped first, as in the stop path of action 0,
                // but a failure here shows a storage toast.
                NotePadActivity.recordingActive = false;
                btn.setTextColor(Color.GREEN);
                try {
                    VoiceRecorder recorder = NotePadActivity.recorder;
                    if (recorder != null) {
                        recorder.mediaRecorder.stop();
                        recorder.mediaRecorder.reset();
                        recorder.mediaRecorder.release();
                    }

                    NotePadActivity.recorder = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppConfig.showDelayedToast(view.getContext(), "Pb Stockage !", 1, 0);
                }

                intent = new Intent("android.media.action.VIDEO_CAPTURE");
                // Up to API 22 the capture URI comes from getMediaUri(2); later versions use a
                // FileProvider content URI for a new temporary .mp4 file, whose authority, the
                // package name plus ".fileprovider", must match the provider the app declares. Any
                // failure leaves captureUri null.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    NotePadActivity.captureUri = NotePadActivity.getMediaUri(2);
                } else {
                    try {
                        String contextName = view.getContext().getPackageName() + ".fileprovider";
                        Context providerContext = view.getContext();
                        NotePadActivity.captureUri = FileProvider.getUriForFile(providerContext, contextName, notePadActivity.createTempFile(".mp4"));
                    } catch (Exception e) {
                        NotePadActivity.captureUri = null;
                        Log.e("ZZZ", " Exception : " + e);
                        e.printStackTrace();
                    }
                }

                try {
                    // The labeled block lets both the null-URI case and a successful launch jump
                    // past the final toast, which is reached only when no app handles video
                    // capture.
                    launch:
                    {
                        if (intent.resolveActivity(notePadActivity.getPackageManager()) != null) {
                            if (NotePadActivity.captureUri == null) {
                                AppConfig.showDelayedToast(view.getContext(), "Non Autorisé !", 1, 0);
                                break launch;
                            }

                            // "output" is the extra a video capture app reads to learn where to
                            // write the recording.
                            intent.putExtra("output", NotePadActivity.captureUri);

                            String cameraPackage = intent.resolveActivity(notePadActivity.getPackageManager()).getPackageName();
                            Uri uri = NotePadActivity.captureUri;

                            // The resolved capture app is granted access to the content URI, and
                            // the intent carries the same flags, so it can write into the
                            // temporary file.
                            notePadActivity.grantUriPermission(cameraPackage, uri, 3);
                            intent.setFlags(3);

                            // The elapsed time is stamped just before the launch, and any recorder
                            // held by AppConfig is reset, released and cleared so none stays open
                            // while the capture app runs.
                            NotePadActivity.rangeStart = AppConfig.getElapsed();
                            NotePadActivity.mediaType = 1;

                            if (AppConfig.mediaRecorder != null) {
                                AppConfig.mediaRecorder.reset();
                                AppConfig.mediaRecorder.release();
                                AppConfig.mediaRecorder = null;
                            }

                            notePadActivity.resultLauncher.launch(intent);
                            break launch;
                        }

                        AppConfig.showDelayedToast(view.getContext(), "Non Autorisé !", 1, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppConfig.showDelayedToast(view.getContext(), "Non Autorisé !", 1, 0);
                }

                break;
        }

    }
}
