/*
 * Starts a file download from a URL by sending a "start" command to this Android service.
 * startDownload puts the URL under "URL" and the command under "Key" in the intent extras.
 * onStartCommand reads them back and passes the URL to a new DownloadTask. Binding returns a
 * DownloadBinder whose getService exposes this service instance.
 */
package com.vallavan.lib.leto.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.download.DownloadTask;

public class LetoDownloadService extends Service {
	
	private final String tag = LetoDownloadService.class.getSimpleName();

	/**
	 * Any failure while building the intent or starting the service is swallowed, so the caller
	 * gets no signal that nothing was started.
	 */
	public static void startDownload(Context context,String url){
		try {
			Intent service = new Intent(context,LetoDownloadService.class);
			Bundle b = new Bundle();
			b.putString("URL",url);
			b.putSerializable("Key","start");
			service.putExtras(b);
			context.startService(service);
		} catch (Throwable e) {
		}

	}

 	public void downloadFile(Context context,String url) {
		// Each call creates and starts a separate DownloadTask; nothing here keeps a reference to
		// it, so earlier downloads cannot be tracked or cancelled from this class.
		new DownloadTask(context,url,100).start();
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return new DownloadBinder();
	}

	private ServiceConnection connection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			undSrv = ((DownloadBinder)service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private LetoDownloadService undSrv;
	class DownloadBinder extends Binder {
		public LetoDownloadService getService(){
			intent = new Intent();
			return LetoDownloadService.this;
		}

	}

	private int startId;
	private Intent intent;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the latest startId is kept. Only the "start" key triggers work; a null intent,
		// missing extras, a missing key or any other key does nothing, and any exception on that
		// path is ignored.
		this.startId = startId;
		LetoTrace.e(tag, "onStartCommand---startId: " + startId);
		if(intent != null){
			try {
				Bundle bundle =intent.getExtras();
				if(bundle != null){
					String key = bundle.getString("Key");
					if(key != null){
						switch(key){
							case "start":
								downloadFile(this,bundle.getString("URL"));
								break;
						}
					}

				}
			} catch (Throwable e) {
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}
}
