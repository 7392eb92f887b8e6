package com.welrotia.eye.server;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.welrotia.eye.ServerApplication;
import com.welrotia.eye.image.Live;
import com.welrotia.eye.image.MainImage;
import com.welrotia.eye.image.Screenshot;
import com.welrotia.eye.image.ShowImage;
import com.welrotia.eye.image.Webcam;
import com.welrotia.eye.network.Check;
import com.welrotia.eye.phone.PhoneInfo;
import com.welrotia.eye.server.http.ContentType;
import com.welrotia.eye.server.http.ErrorCode;
import com.welrotia.eye.server.http.RequestMetod;
import com.welrotia.eye.server.session.Session;
import com.welrotia.eye.server.session.SessionManager;
import com.welrotia.eye.tools.WebTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class HttpRequest implements Runnable {
	private BufferedReader input;
	private DataOutputStream output;
	private InputStream inputstream = null;
	private Bitmap bitmap = null;
	private byte[] pageAsByte, YuvData;
	private Bitmap.CompressFormat bitmapForm = null;
	private int compressQuality = 50, nr = 0;
	public Resources resources;
	private RequestMetod requestMetod = null;
	private ContentType contentType = ContentType.TEXT_HTML;
	private long lastModified = 0;

	private Server server = null;
	private Socket socket = null;
	private static final String tag = "HttpRequest";
	private static int conter = 0;
	private ErrorCode errorCode = null;

	protected HttpRequest(Socket socket, BufferedReader input, DataOutputStream writer, Server server) {
		Log.d(tag, "getInetAddress:" + socket.getInetAddress().toString());
		this.input = input;
		this.output = writer;
		this.server = server;
		this.socket = socket;
		this.nr = ++conter;
		this.resources = server.getResources();
		Log.d(tag, "New HttpRequest " + nr + " input: " + input.toString());
	}

	public void run() {
		String path = "";
		
		if (input == null) {
			this.errorCode = ErrorCode.ERROR_400;
			Log.w(tag, "nr: " + this.nr + " Error 400: iput = " + input);
			this.sendResponse();
			return;
		}
		String requestLineOne = null;

		try {
			requestLineOne = input.readLine();			
			if (requestLineOne == null) {
				this.errorCode = ErrorCode.ERROR_400;
				Log.w(tag, "nr: " + this.nr + " Error 400: requestLineOne = " + requestLineOne);
				this.sendResponse();
				return;
			}

		} catch (Exception e1) {
			Log.w(tag, "Error 10: " + e1);

		}
		try {
			String[] requestInPath = requestLineOne.split(" ");
			this.requestMetod = RequestMetod.getMetod(requestInPath[0]);

			// Sessions are tracked per client address
			Session session = SessionManager.getInstance().getSession(socket.getInetAddress().toString());

			if (requestInPath[1].startsWith("/loggin.html")) {
				if (session.isTrusted()) {
					this.setHtmlPage("1");
				} else {
					String password = requestInPath[1].substring("/loggin.html?password=".length());
					this.setHtmlPage(SessionManager.getInstance().loggIn(session, password));
				}
				this.sendResponse();
				return;
			} 
			if (!session.isTrusted()) {
				this.setHtmlPage(WebTools.getWebInfData("lock.html"));
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/webcam/")) {
				new Webcam(this).setPath(requestInPath[1]);
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/live.jpeg")) {
				new Live().stream(this);
				return;
			}

			if (requestInPath[1].startsWith("/switch.camera")) {
				ServerApplication.switchCamera();
				this.setHtmlPage("OK");
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/live.stop")) {
				ServerApplication.setStreming(false);
				this.setHtmlPage("OK");
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/flash.stop")) {
				ServerApplication.flashOn(false);
				this.setHtmlPage("OK");
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/flash.start")) {
				ServerApplication.flashOn(true);
				this.setHtmlPage("OK");
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/battery_procent.txt")) {
				new PhoneInfo(this).batteryProcent();
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/phone_info.xml")) {
				new PhoneInfo(this).setResponse();
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/take.picture")) {
				ServerApplication.takePicture();
				this.setHtmlPage("OK");
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/check.html?url=")) {
                String url = requestInPath[1].substring("/check.html?url=".length());
                int result = Check.server(url);
                Log.d("Check url", url + " och resultat: " + result);
                this.setHtmlPage("" + result);
                this.sendResponse();				
				return;
			}

			if (requestInPath[1].startsWith("/images/")) {
				new MainImage(this).setResponse(requestInPath[1]);
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/image/")) {
				new ShowImage(this).setPath(requestInPath[1]);
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/screenshot/")) {
				new Screenshot(this).setPath(requestInPath[1]);
				this.sendResponse();
				return;
			}

			if (requestInPath[1].startsWith("/")) {
				requestInPath[1] = requestInPath[1].substring(1);
			}

			if (requestInPath[1].endsWith("/") || requestInPath[1].length() == 0) {
				requestInPath[1] = requestInPath[1] + "index.html";
			}


			Log.i(tag, this.nr + " input: " + requestLineOne);

			if (this.requestMetod == null) {
				this.errorCode = ErrorCode.ERROR_501;
				this.sendResponse();
				return;
			}

			path = requestInPath[1];
		} catch (Exception e) {
			Log.e(tag, "nr: " + this.nr + " errorr 11: " + e.getMessage());
			this.errorCode = ErrorCode.ERROR_500;
			this.sendResponse();
			return;
		}

		File file = new File(path);
		Log.d(tag, "\nClient requested nr: " + this.nr + ":" + file.getAbsolutePath() + "\n");

		try {
			inputstream = resources.getAssets().open("ROOT/" + path);
		} catch (Exception e) {
			this.errorCode = ErrorCode.ERROR_404;
			Log.w(tag, "404: " + e.getMessage());
			this.sendResponse();
			return;
		}

		if (path.endsWith(".zip")) {
			this.contentType = ContentType.APPLICATION_ZIP;
		} else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
			this.contentType = ContentType.IMAGE_JPEG;
		} else if (path.endsWith(".gif")) {
			this.contentType = ContentType.IMAGE_GIF;
		} else if (path.endsWith(".png")) {
			this.contentType = ContentType.IMAGE_PNG;
		} else if (path.endsWith(".ico")) {
			this.contentType = ContentType.IMAGE_ICO;
		} else if (path.endsWith(".css")) {
			this.contentType = ContentType.TEXT_CSS;
		} else if (path.endsWith(".js")) {
			this.contentType = ContentType.TEXT_JS;
		}

		this.sendResponse();
	}

	private void sendResponse() {
		try {
			this.output.write(construct_http_header().getBytes());

			if (errorCode != null) {
				this.output.write(("<html><head><title>" + errorCode.getTitle() + "</title></head><body><h1>" + errorCode.getTitle() + "</h1></body></html>").getBytes());
			} else {
				if (this.requestMetod != RequestMetod.HEAD) {
					if (inputstream != null) {
						int nextByte;
						while ((nextByte = this.inputstream.read()) != -1) {
							output.write(nextByte);
						}
						this.inputstream.close();

					} else if (bitmap != null) {
						bitmap.compress(bitmapForm, this.compressQuality, this.output);
					} else if (pageAsByte != null) {
						Log.d(tag, "pageAsByte size: " + pageAsByte.length);
						this.output.write(pageAsByte);
					} else if (YuvData != null) {
						YuvImage yuvimage = new YuvImage(this.YuvData, ServerApplication.getCame().getParameters().getPreviewFormat(), ServerApplication.getCame().getParameters()
								.getPreviewSize().width, ServerApplication.getCame().getParameters().getPreviewSize().height, null);
						yuvimage.compressToJpeg(new Rect(0, 0, ServerApplication.getCame().getParameters().getPreviewSize().width, ServerApplication.getCame().getParameters().getPreviewSize().height),
								this.compressQuality, this.output);
					}
				}
			}

			if (this.output != null) {
				this.output.close();
			} else {
				Log.w("output null", "output is null");
			}
			if (this.input != null) {
				this.input.close();
			} else {
				Log.w("input null", "input is null");
			}
		} catch (IOException ioe) {
			Log.w(tag, "Respons Error: " + ioe.getMessage());
			try {
				socket.close();
				if (inputstream != null)
					inputstream.close();
			} catch (IOException closeError) {
			}
		}
	}

	private String construct_http_header() {
		String s = "HTTP/1.0 ";
		if (this.errorCode == null) {
			s += "200 OK";
		} else {
			s += this.errorCode.getTitle();
		}
		s += "\n";
		s += "Date: " + getServerTime() + "\n";
		if (this.lastModified != 0) {
			s += "Last-Modified: " + getTime(this.lastModified) + "\n";
		}
		s += "Content-Type: " + this.contentType.getText() + "\n";
		s += "Server: Phone eye v.1\n";
		s += "Connection: close\n";
		return s + "\r\n";
	}

	private String getTime(long ts) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts);
		SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(c.getTime());
	}

	private String getServerTime() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(calendar.getTime());
	}

	public void setInputstream(InputStream inputstream) {
		this.inputstream = inputstream;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setPageAsByte(byte[] datas) {
		this.pageAsByte = datas;
	}

	public void setContentType(ContentType contentType) {
		if (contentType == ContentType.IMAGE_JPEG) {
			this.bitmapForm = Bitmap.CompressFormat.JPEG;
		} else if (contentType == ContentType.IMAGE_PNG) {
			this.bitmapForm = Bitmap.CompressFormat.PNG;
		}
		this.contentType = contentType;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public void setHtmlPage(String pageSring) {
		pageAsByte = pageSring.getBytes();
		this.setContentType(ContentType.TEXT_HTML);
	}

	public boolean isImageNull() {
		return (bitmap == null);
	}

	public boolean isPageAsByteNull() {
		return (pageAsByte == null);
	}

	public boolean isYuvDataNull() {
		return (this.YuvData == null);
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public Socket getSocket() {
		return this.socket;
	}

	public Server getServer() {
		return this.server;
	}

	public void setCompressQuality(int compressQuality) {
		this.compressQuality = compressQuality;
	}

	public void setYuvData(byte[] yuvData) {
		YuvData = yuvData;
	}
	
	public DataOutputStream getOutput(){
		return this.output;
	}
}
