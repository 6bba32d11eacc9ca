/*
 * Downloads one file over HTTP on a worker thread for a Downloader and reports the outcome through
 * a DownloadListener. run lowers the thread priority and calls execute, which builds a
 * DownloadState and lets fetch follow redirects by hand. fetch hands a 200 body to saveBody, which
 * streams it into the Downloader's file through copyStream. After every chunk the task checks the
 * shared Downloader, under its lock, for cancellation. At the end the status goes to finish, and
 * for an error status the partial file is deleted first.
 */
package cm.android.upgrade.download;

import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;

import cm.android.upgrade.R;
import cm.android.upgrade.UpgradeConfig;
import cm.android.upgrade.UpgradeLog;
import cm.android.upgrade.internal.AppUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 升级任务
 */
public class DownloadTask implements Runnable {

	private final Context context;
	private final DownloadListener listener;
	/**
	 * The owning Downloader: it supplies the destination file, receives the final status and
	 * serves as the lock for cancellation checks.
	 */
	private final Downloader state;
	private final Uri uri;
	/**
	 * Total milliseconds spent in out.write, subtracted from the copy time so the logs split
	 * network read time from disk write time.
	 */
	private long writeTimeMillis = 0;
	private OkHttpClient client;

	public DownloadTask(Context context, OkHttpClient client, Uri uri, Downloader state,
			DownloadListener listener) {
		this.context = context;
		this.state = state;
		this.uri = uri;
		// Derives a separate client from the given one with 60-second timeouts and redirects
		// turned off, so fetch can follow and count redirects itself while the caller's client
		// keeps its own settings.
		this.client = client.newBuilder()
				.connectTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.followRedirects(false)
				.build();
		this.listener = listener;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		execute();
	}

	private void execute() {
		DownloadState state = new DownloadState(uri.toString(), this.state.file.getAbsolutePath());
		// Only 491 or 200 ever reach finish: the codes carried by an UpgradeException are logged
		// but never copied into this variable.
		int finalStatus = 491;
		try {
			try {
				state.currentUrl = new URL(state.url);
			} catch (MalformedURLException e) {
				throw new UpgradeException(400, e);
			}
			fetch(state);
			finalStatus = 200;
		} catch (UpgradeException ex) {
			UpgradeLog.getLogger().warn(ex.getMessage());
		} catch (Exception ex) {
			UpgradeLog.getLogger().error("exception = {}", ex);
		} finally {
			// Cleanup runs before finish, so for an error status the partial file is already
			// removed when the listener hears of the failure.
			cleanupDestination(state, finalStatus);
			finish(finalStatus);
		}
	}

	/**
	 * The status is stored on the Downloader before callbacks run. Success goes to
	 * onFinished(SUCCESS, path), and failure goes to onError with the NET code.
	 */
	private void finish(int status) {
		boolean ok = HttpStatus.Codes.isOk(status);
		state.status = status;
		if (ok) {
			listener.onFinished(UpgradeConfig.DownloadResult.SUCCESS.getCode(), state.file.getAbsolutePath());
		} else {
			// Every failure gives the listener the NET code and a localized failure title,
			// whatever the underlying status was.
			listener.onError(UpgradeConfig.DownloadResult.NET.getCode(), context.getString(R.string.upgrade_fail_title));
		}
	}

	/**
	 * Applies headers to the Request.Builder
	 */
	private void applyHeaders(DownloadState state, Request.Builder request) {
		// Asking for identity encoding keeps the body uncompressed, so the bytes read can be
		// compared with the sent length in verifyLength.
		request.addHeader("Accept-Encoding", "identity");
	}

	private void fetch(DownloadState state) throws UpgradeException {
		state.reset();
		Response httpResponse = null;
		// The post-increment lets counts 0 through 4 pass, so at most five requests are made
		// before the 497 "Too many redirects" failure.
		while (state.redirectCount++ < 5) {
			try {
				Request.Builder requestBuilder = new Request.Builder().url(state.currentUrl);
				applyHeaders(state, requestBuilder);
				long t1 = System.currentTimeMillis();
				httpResponse = client.newCall(requestBuilder.build()).execute();
				int responseCode = httpResponse.code();
				long t2 = System.currentTimeMillis();
				UpgradeLog.getLogger().info("Connect Time = {}", (t2 - t1) / 1000.0);
				UpgradeLog.getLogger().info("responseCode = " + responseCode);
				switch (responseCode) {
					case 200:
						ResponseBody httpBody = httpResponse.body();
						// The body is fully written to disk before returning; the finally below
						// still closes the response.
						saveBody(state, httpBody);
						return;
					case 301:
					case 302:
					case 303:
					case 307:
						String location = httpResponse.header("Location");
						// Location is resolved against the current URL, so a relative value such
						// as "/b.apk" keeps the current scheme and host.
						state.currentUrl = new URL(state.currentUrl, location);
						// Only a 301 rewrites state.url; 302, 303 and 307 change just the URL of
						// the next request.
						if (responseCode == 301) {
							state.url = state.currentUrl.toString();
						}
						continue;
					default:
						// Any other status, including other 2xx codes, fails with 500 carrying the
						// server's reason phrase.
						throw new UpgradeException(500, httpResponse.message());
				}
			} catch (UpgradeException ex) {
				// Caught first so an UpgradeException passes through unchanged instead of being
				// turned into 495 below.
				throw ex;
			} catch (IOException ioe) {
				throw new UpgradeException(495, ioe);
			} finally {
				// Runs on every pass of the loop, so each redirect response is closed before the
				// next request is made.
				if (httpResponse != null) {
					httpResponse.close();
				}
			}
		}
		throw new UpgradeException(497,"Too many redirects");
	}

	private void saveBody(DownloadState state, ResponseBody body) throws UpgradeException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		FileDescriptor outFd = null;
		try {
			inputStream = body.byteStream();
			state.contentLength = body.contentLength();
			try {
				// Opening the file discards any earlier content; failure to open it maps to 492.
				outputStream = new FileOutputStream(state.filePath);
				outFd = ((FileOutputStream) outputStream).getFD();
			} catch (IOException e) {
				UpgradeLog.getLogger().info(e.getMessage());
				throw new UpgradeException(492, e);
			}

			copyStream(state, inputStream, outputStream);
		} catch (UpgradeException x) {
			UpgradeLog.getLogger().info(x.getMessage());
			throw x;
		} finally {
			AppUtils.closeQuietly(inputStream);
			try {
				if (outputStream != null)
					outputStream.flush();
				if (outFd != null)
					outFd.sync();
			} catch (IOException e) {
				UpgradeLog.getLogger().info(e.getMessage());
			} finally {
				AppUtils.closeQuietly(outputStream);
			}
		}
	}

	/**
	 * Reads in 8192-byte chunks; each chunk is written, counted and reported, and is followed by a
	 * cancel check.
	 */
	private void copyStream(DownloadState state, InputStream inputStream, OutputStream out) throws UpgradeException {
		byte[] data = new byte[8192];
		int bytesRead;
		long t1 = System.currentTimeMillis();
		while ((bytesRead = readChunk(state, data, inputStream)) != -1) {
			state.hasData = true;
			writeChunk(state, data, bytesRead, out);
			state.bytesDownloaded += bytesRead;
			reportProgress(state);
			checkCancelled(state);
		}
		long t2 = System.currentTimeMillis();
		// Read time is the whole loop's time minus the accumulated write time.
		UpgradeLog.getLogger().info("Read InputStream Time = {}", (t2 - t1 - writeTimeMillis) / 1000.0);
		UpgradeLog.getLogger().info("Write File Time = {}", writeTimeMillis / 1000.0);
		verifyLength(state);
	}

	private void verifyLength(DownloadState state) throws UpgradeException {
		// A contentLength of -1 means no length was sent, so the check is skipped; with a length
		// of 1000 and 800 bytes received, the download fails with 495.
		if (state.contentLength != -1 && state.bytesDownloaded != state.contentLength) {
			throw new UpgradeException(495, "closed socket before end of file");
		}
	}

	/**
	 * Deletes the destination file and clears filePath when HttpStatus.Codes.isErrorStatus accepts
	 * the final status; otherwise the file is left in place.
	 */
	private void cleanupDestination(DownloadState state, int finalStatus) {
		if (state.filePath != null && HttpStatus.Codes.isErrorStatus(finalStatus)) {
			UpgradeLog.getLogger().debug("cleanupDestination() deleting " + state.filePath);
			File file = new File(state.filePath);
			file.delete();
			state.filePath = null;
		}
	}

	/**
	 * Polled after every chunk while holding the Downloader's lock; a status of 490, as set by
	 * Downloader.cancel, aborts with 490, and so does a true started flag.
	 */
	private void checkCancelled(DownloadState state) throws UpgradeException {
		synchronized (this.state) {
			if (this.state.status == 490) {
				throw new UpgradeException(490, "download canceled");
			}
			if (this.state.started) {
				throw new UpgradeException(490, "download canceled");
			}
		}
	}

	private void reportProgress(DownloadState state) {
		// Only publish progress if the length is known
		if (state.contentLength <= 0) {
			return;
		}
		long now = SystemClock.elapsedRealtime();

		long elapsed = now - state.lastSampleTime;
		// Chunks that arrive in the same millisecond as the last sample produce no progress
		// callback.
		if (elapsed > 0) {
			// Bytes since the last sample scaled to bytes per second: 4096 bytes over 500 ms gives
			// 8192.
			long speed = (state.bytesDownloaded - state.lastSampleBytes) * 1000 / elapsed;
			if (state.speedBytesPerSec == 0) {
				state.speedBytesPerSec = speed;
			} else {
				// Smoothed as three parts old to one part new: an old 4000 and a new 8000 give
				// 5000.
				state.speedBytesPerSec = (state.speedBytesPerSec * 3 + speed) / 4;
			}
			// Passes a whole percentage rather than a byte count: 2500 of 10000 bytes gives 25.
			listener.onProgress((int) (state.bytesDownloaded * 1.0 / state.contentLength * 100));
			state.lastSampleTime = now;
			state.lastSampleBytes = state.bytesDownloaded;
		}

		if (state.bytesDownloaded - state.lastProgressBytes > 4096 && now - state.lastProgressTime > 1500) {
			state.lastProgressBytes = state.bytesDownloaded;
			state.lastProgressTime = now;
		}
	}

	private void writeChunk(DownloadState state, byte[] data, int bytesRead, OutputStream out) throws UpgradeException {
		long t1 = System.currentTimeMillis();
		try {
			out.write(data, 0, bytesRead);
			long t2 = System.currentTimeMillis();
			writeTimeMillis += (t2 - t1);
		} catch (IOException e) {
			throw new UpgradeException(492, "Failed to write data: " + e);
		}
	}

	private int readChunk(DownloadState state, byte[] data, InputStream entityStream) throws UpgradeException {
		int bytesRead;
		try {
			//inputStream params the byte array data 's length is 8192.
			bytesRead = entityStream.read(data);
		} catch (IOException x) {
			// An early close reported with this message is treated as the end of the stream;
			// verifyLength then catches a short body when a length was sent.
			if ("unexpected end of stream".equals(x.getMessage())) {
				bytesRead = -1;
			} else {
				throw new UpgradeException(495, "Failed reading response: " + x, x);
			}
		}
		return bytesRead;
	}

	/**
	 * Holds the state of one execute call: the URLs being fetched, the byte counts, and the
	 * progress and speed samples.
	 */
	static class DownloadState {

		public String url;
		public int redirectCount;
		public URL currentUrl;
		public String contentType;
		public String lastError;
		public boolean hasData = false;
		public long contentLength = -1;
		public long resumeOffset = -1;
		public long bytesDownloaded = 0;
		public long lastProgressBytes = 0;
		public long lastProgressTime = 0;
		public long lastSampleTime;
		public long lastSampleBytes;
		public long speedBytesPerSec;
		public String filePath;

		public DownloadState() {
		}

		public DownloadState(String url, String filePath) {
			this.filePath = filePath;
			this.url = url;
		}

		/**
		 * Called at the start of fetch so the redirect count and the response details start fresh.
		 */
		public void reset() {
			contentLength = -1;
			contentType = null;
			lastError = null;
			redirectCount = 0;
		}
	}
}
