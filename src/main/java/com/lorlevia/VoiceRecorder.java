package com.lorlevia;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/** Classe VoiceRecorder
 *
 * Enregistreur (startRecording, micro en 3GP) et lecteur (start) du fichier son d'un trajet,
 * pour le bloc-notes (NotePadActivity) et le diaporama (SlideShowActivity).
 * Canaux : 1 mono (voix), 2 stéréo (sons).
 */
public class VoiceRecorder {

	/** Fichier son en cours d'enregistrement ou de relecture */
	public static
		String
			fileName;

	public
		MediaRecorder
			mediaRecorder;

	public
		MediaPlayer
			mediaPlayer = new MediaPlayer();

	public
		int
			channels;

	public VoiceRecorder(String pPath, int pChannels) {
		fileName = pPath;
		channels = pChannels;
	}

	/** Enregistrement du micro : 3GP, AMR bande étroite en mono, AAC en stéréo */
	public void
	startRecording() throws IOException {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setAudioChannels(channels);

		if (channels == 2) {
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioSamplingRate(44100);
			mediaRecorder.setAudioEncodingBitRate(128000);
		} else {
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}

		mediaRecorder.setOutputFile(fileName);
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	/** Relecture du fichier son */
	public void
	start() {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fileName);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e("RECORDER", "Start Error" + fileName);
		}
	}
}
