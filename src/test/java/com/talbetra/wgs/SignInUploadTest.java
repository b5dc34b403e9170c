/*
 * Tests third-party sign-in, the avatar flow (pick, crop, save, upload), and the Volley multipart
 * helpers. The sign-in tests tap the login buttons and follow each started intent with Host.start.
 * The avatar test feeds camera, album and crop results with receiveResult, backs the media store
 * with an empty provider, and compares the bytes the StubServer received with the saved file. The
 * multipart test runs the JDK's HttpServer on a loopback port and parses each request body with
 * StubServer.parseMultipart into the static received list.
 */
package com.talbetra.wgs;

import static com.talbetra.wgs.Host.click;
import static com.talbetra.wgs.Host.pump;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.draderen.activity.LoginActivity;
import com.draderen.activity.MePageActivity;
import com.draderen.activity.UserInfoActivity;
import com.sun.net.httpserver.HttpServer;
import com.talbetra.net.FileMultipartRequest;
import com.talbetra.net.VolleyRequest;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.Session;
import com.talbetra.wgs.wxapi.WXEntryActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInUploadTest {

	private static Session session() {
		return new Session(RuntimeEnvironment.getApplication());
	}

	@Test
	public void qqLoginSignsInAsTheDevicesQqUser() {
		// The server must be running before the QQ button is tapped. A successful sign-in finishes
		// the screen with the flag "qq" and a positive user id.
		Host.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.qq_login_btn);
		assertTrue(pump(login::isFinishing));
		assertEquals("qq", session().loginFlag());
		assertTrue(session().getUserId() > 0);
	}

	@Test
	public void weChatLoginGoesThroughTheEntryActivity() {
		Host.server();
		// The test uses error code -2 as a declined sign-in: the entry activity finishes at once
		// and starts nothing.
		Intent declined = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("wx_command", "sendauth").putExtra("wx_err_code", -2);
		WXEntryActivity closed = Host.start(declined);
		assertTrue("a declined sign-in just closes", closed.isFinishing());
		assertNull(shadowOf(closed).peekNextStartedActivity());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.wx_login_btn);
		// The WeChat answer is started from the application context, so it is read from the
		// application's shadow rather than the login activity's.
		assertTrue(pump(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

		WXEntryActivity entry = Host.start(answer);
		// The check runs on every poll: if the entry activity finishes before it has started the
		// next screen, the test fails at once.
		assertTrue(pump(() -> {
			boolean answered = shadowOf(entry).peekNextStartedActivity() != null;
			assertTrue("open until the user info has come", answered || !entry.isFinishing());
			return answered;
		}));
		Intent back = shadowOf(entry).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// The entry activity hands control back to LoginActivity with the flag extra
		// "weixin_login". That login then finishes, storing the flag "wx".
		assertEquals("weixin_login", back.getStringExtra("flag"));

		LoginActivity registered = Host.start(back);
		assertTrue(pump(registered::isFinishing));
		assertTrue(session().isLogin());
		assertEquals("wx", session().loginFlag());
	}

	@Test
	public void avatarIsCroppedSavedUploadedAndSaved() throws Exception {
		StubServer.UserRecord user = Host.signIn("abc123", "normal");
		// Mounted external storage lets the app save pictures under the external directory, which
		// find searches later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The system's media store: for an app targeting SDK 22 it scans the camera's file:// output.
		ContentProvider mediaStore = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Bundle call(String method, String arg, Bundle extras) {
				return new Bundle();
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		// attachInfo binds the provider to the MediaStore authority before it is registered, so
		// resolver calls to that authority reach these empty answers.
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		mediaStore.attachInfo(RuntimeEnvironment.getApplication(), media);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		View sheet = info.findViewById(R.id.select_phone_view);
		// Tapping the head opens the picture sheet. The file row starts the camera and the carmer
		// row the album, as the action asserts show.
		click(info, R.id.me_head);
		assertEquals(View.VISIBLE, sheet.getVisibility());

		click(info, R.id.file);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result with no data still leads to a crop request.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		// One solid colour means the centre pixel alone identifies this picture when the me page
		// shows it later.
		Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff2e86de);
		File images = new File(Environment.getExternalStorageDirectory(), "draderen/images");
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The delete runs before any pump, so the picture already exists when receiveResult
		// returns. Removing it makes the upload fail, and the sheet stays open.
		assertTrue("the saved picture is gone before its upload", find(images, "head.png").delete());
		assertTrue(pump(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, sheet.getVisibility());

		click(info, R.id.carmer);
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album path sends a content URI, then crops again; a successful upload hides the
		// sheet.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		crop = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(pump(() -> sheet.getVisibility() == View.GONE));

		// Saving the profile stores the uploaded address on the server record and in Session. The
		// key is the part after the last '/', and the server holds exactly the bytes of head.png
		// under it.
		click(info, R.id.com_btn);
		assertTrue(pump(info::isFinishing));
		String address = user.userAvatar;
		assertTrue(address.startsWith("https://upload.qiniu.example/avatar"));
		assertEquals(address, session().getUserAvatar());
		String key = address.substring(address.lastIndexOf('/') + 1);
		File saved = find(images, "head.png");
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Host.server().upload(key));

		MePageActivity me = Robolectric.buildActivity(MePageActivity.class).setup().get();
		ImageView head = (ImageView) me.findViewById(R.id.me_head);
		// The me page must load the uploaded avatar; the centre pixel's colour tells it apart from
		// the default icon.
		assertTrue("the uploaded picture, not head_def_icon", pump(() -> head.getDrawable() instanceof BitmapDrawable
				&& centre(((BitmapDrawable) head.getDrawable()).getBitmap()) == 0xff2e86de));
	}

	private static int centre(Bitmap bitmap) {
		// Integer division picks the middle pixel; a 64×64 bitmap gives (32, 32).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Searches depth first in listing order and returns the first file with the name, or null if
	 * there is none.
	 */
	private static File find(File dir, String name) {
		for (File each : dir.listFiles()) {
			File found = each.isDirectory() ? find(each, name) : name.equals(each.getName()) ? each : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Collects what a loopback server received: each request's parts by name. */
	private static final List<Map<String, byte[]>> received = new ArrayList<Map<String, byte[]>>();

	@Test
	public void multipartUploadsReachTheServerAsNamedParts() throws Exception {
		// Port 0 lets the system choose a free port. The handler runs on the server's thread,
		// hence the lock on received; the length 2 matches the "ok" body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			synchronized (received) {
				received.add(StubServer.parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"),
						ex.getRequestBody().readAllBytes()));
			}
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
			// A real Volley queue sends over loopback on its own threads, while pump runs the main
			// looper so the answers are delivered.
			RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
			File a = File.createTempFile("part-a", ".txt");
			Files.write(a.toPath(), "AAA".getBytes());
			File b = File.createTempFile("part-b", ".txt");
			Files.write(b.toPath(), "BBB".getBytes());
			Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			List<String> started = new ArrayList<String>();
			List<String> answers = new ArrayList<String>();
			ISupportVolley<String> listener = new ISupportVolley<String>() {
				public void requestStarted(String task) {
					started.add(task);
				}

				public void requestCompleted(String task, String result) {
					answers.add(task + ":" + result);
				}

				public void requestEndedWithError(String task, VolleyError error) {
					answers.add(task + ":" + error);
				}
			};

			HashMap<String, String> fields = new HashMap<String, String>();
			fields.put("name", "小明");
			HashMap<String, Object> files = new HashMap<String, Object>();
			// The file list under "img" arrives as parts img0 and img1, indexed in list order; the
			// bitmap becomes the "avatar" part.
			files.put("img", Arrays.asList(a, b));
			files.put("avatar", bitmap);
			VolleyRequest.StringUpdateRequestPost("both", queue, url, fields, files, listener);
			assertTrue(pump(() -> answers.size() == 1));
			assertEquals("both:ok", answers.get(0));
			Map<String, byte[]> parts = received.get(0);
			assertEquals("小明", new String(parts.get("name"), "UTF-8"));
			assertEquals("AAA", new String(parts.get("img0")));
			assertEquals("BBB", new String(parts.get("img1")));
			assertNotNull(parts.get("avatar"));

			HashMap<String, Object> only = new HashMap<String, Object>();
			only.put("doc", new ByteArrayBody("DOC".getBytes(), "doc.bin"));
			VolleyRequest.StringUpdateRequestPost("files", queue, url, only, listener);
			// With a null URL nothing is sent: requestStarted is called, during the call, only for
			// "both" and "files", and only one more answer arrives.
			VolleyRequest.StringUpdateRequestPost("none", queue, null, only, listener);
			assertEquals(Arrays.asList("both", "files"), started);
			assertTrue(pump(() -> answers.size() == 2));
			assertEquals("files:ok", answers.get(1));
			// The request with only a ByteArrayBody carries just the "doc" part and no text
			// fields.
			assertEquals(Arrays.asList("doc"), new ArrayList<String>(received.get(1).keySet()));
			assertEquals("DOC", new String(received.get(1).get("doc")));

			HashMap<String, Object> mixed = new HashMap<String, Object>();
			mixed.put("pic", a);
			mixed.put("raw", new ByteArrayBody("RAW".getBytes(), "raw.bin"));
			mixed.put("bmp", bitmap);
			List<Object> delivered = new ArrayList<Object>();
			// FileMultipartRequest used directly takes a File, a ByteArrayBody and a Bitmap in one
			// map. Both the success and the error listener add to delivered.
			queue.add(new FileMultipartRequest<String>(url, mixed, delivered::add, delivered::add));
			assertTrue(pump(() -> delivered.size() == 1));
			assertEquals(3, received.size());
			assertEquals("AAA", new String(received.get(2).get("pic")));
			assertEquals("RAW", new String(received.get(2).get("raw")));
			assertNotNull(received.get(2).get("bmp"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
