package com.main.video;


import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvolor.StartActivity;
import com.sun.net.httpserver.HttpServer;
import com.vv.vs.Api.VSCommunityRequest;
import com.xx.font.AppBootstrap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.main.video.activity.EditAcTest;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the server stand-in (stubs/server) on a free port with a fresh data folder and sets the
 * app's setting before a test class that extends this one, so the App of each test points at it.
 */
public class ServerSetup {
	public static HttpServer server;
	public static File data;

	@BeforeClass
	public static void start() throws Exception {
		data = Files.createTempDirectory("store").toFile();
		server = videoeditor.StoreServer.start(0, data);
		System.setProperty("videoeditor.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Stops it and blanks again what the setting pointed at it. */
	@AfterClass
	public static void stop() {
		server.stop(0);
		System.clearProperty("videoeditor.server");
		VSCommunityRequest.serverUrl = AppBootstrap.serverUrl = "";
		ConfigServer.RELEASE_URL = ConfigServer.DEBUG_URL = "";
		ConfigServer.RELEASE_HOME_ADV_URL = ConfigServer.DEBUG_HOME_ADV_URL = "";
		ConfigServer.RELEASE_ZONE_URL = ConfigServer.DEBUG_ZONE_URL = "";
		ConfigServer.RELEASE_EDIT_GIF_URL = ConfigServer.DEBUG_EDIT_GIF_URL = "";
		StartActivity.host = "https://data.theme-store.example";
	}

	/** A phone's players: a file or URL they are given opens with the length ffprobe reads, or fails. */
	public static void players() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			int ms = probe(ReflectionHelpers.getField(source, "dataSource"));
			return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
		});
	}

	/** The length in ms ffprobe reads from a file or URL, -1 when it reads none. */
	public static int probe(String source) {
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", source).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			return p.waitFor() == 0 && !out.isEmpty() ? (int) Math.round(Double.parseDouble(out) * 1000) : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Runs the main looper until the condition holds, for 15 s at most; returns whether it did. */
	public static boolean await(BooleanSupplier condition) {
		return EditAcTest.await(condition, 15);
	}

	/** The texts of the shown text views under an activity's window. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
