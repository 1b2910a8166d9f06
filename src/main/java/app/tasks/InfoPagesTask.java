package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.ui.MainApplication;
import com.garlenix.tramtracker.ui.util.MultiPageDialog;
import com.garlenix.tramtracker.ui.util.MultiPagePreferences;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Fetches the info pages and shows them in a {@link MultiPageDialog} */
public class InfoPagesTask extends AsyncTask<String, Long, Boolean> 
{
	
	/**
	 * These fields are written in doInBackground and read in onPostExecute. AsyncTask orders those
	 * two calls, so no locking is used.
	 */
	HttpClient httpClient;
	HttpResponse response;
	HttpGet getRequest = null;
	String content = "";
	String errorMessage = "";
	MultiPagePreferences pagePrefs;
	Activity activity;
	Context context;
	public InfoPagesTask(Activity activity, Context context) 
	{
		this.activity = activity;
		this.context = context;
		pagePrefs = new MultiPagePreferences(context);
	}

	/**
	 *  Sends a get request for the info pages and keeps the response body
	 * @return true, if the response has content
	 */
	protected Boolean fetchInfoPages(String ... params)
	{
		try
		{
			// The auth ID value is followed directly by the token value.
			String url = MainApplication.apiBaseUrl + "infopages/?authid="+Constants.strAuthIDVal+Constants.tokenVal;
			System.out.println("-- url for multi tutorial: " + MainApplication.apiBaseUrl + "infopages/");
			httpClient = new DefaultHttpClient();
			getRequest = new HttpGet(url);
			response = httpClient.execute(getRequest);
			content = EntityUtils.toString(response.getEntity());
			// A body of one character or less counts as no data.
			if (content.length() > 1) 
			{
				return true;
			} 
			else 
			{
				errorMessage = "No data found";
				return false;
			}
		} 
		catch (Exception e)
		{
			System.out.println("Exception : " + e.getMessage());
			// getMessage can be null, in which case errorMessage becomes null and is printed as
			// "null".
			errorMessage = e.getMessage();
			e.printStackTrace();
			return false;
		}
	}
	
	protected void showPages(Boolean resultStatus)
	{
		super.onPostExecute(resultStatus);
		if (resultStatus) 
		{
			System.out.println("-- content of multi page: " + content);
			pagePrefs.saveUrls(content);
		} 
		else 
		{
			System.out.println("-- error in multi page:  " + errorMessage);
		}
		// This is checked even after a failed fetch, so URLs saved by an earlier run are still
		// shown. They are cleared only when the dialog is dismissed.
		if(pagePrefs.hasUrls())
		{
			MultiPageDialog dialog = new MultiPageDialog(activity,context);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					pagePrefs.clearUrls();
				}
			});
			int height = 0;
			int width = 0;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);

			height = metrics.heightPixels;
			width = metrics.widthPixels;
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dialog.getWindow().getAttributes());
			// Integer arithmetic multiplies before dividing. For example, a 1080x1920 screen gives
			// a 1026x1728 dialog.
			params.width = width*95/100;
			params.height = height*9/10;
			// Size is applied after show(). Copying the window's current attributes first means
			// only width and height change.
			dialog.show();
			dialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * Override this method to perform a computation on a background thread. The
	 * specified parameters are the parameters passed to {@link #execute}
	 * by the caller of this task.
	 * <p>
	 * This method can call {@link #publishProgress} to publish updates
	 * on the UI thread.
	 *
	 * @param params The parameters of the task.
	 * @return A result, defined by the subclass of this task.
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 * @see #publishProgress
	 */
	@Override
	protected Boolean doInBackground(String... params)
	{
		return fetchInfoPages(params);
	}

	/**
	 * <p>Runs on the UI thread after {@link #doInBackground}. The
	 * specified result is the value returned by {@link #doInBackground}.</p>
	 * <p/>
	 * <p>This method won't be invoked if the task was cancelled.</p>
	 *
	 * @param aBoolean The result of the operation computed by {@link #doInBackground}.
	 * @see #onPreExecute
	 * @see #doInBackground
	 * @see #onCancelled(Object)
	 */
	@Override
	protected void onPostExecute(Boolean aBoolean)
	{
		showPages(aBoolean);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
