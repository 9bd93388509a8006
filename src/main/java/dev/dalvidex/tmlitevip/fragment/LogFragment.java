/*
 * Shows the app log in a RecyclerView and feeds it text by posting each line through JxStatus.
 * Lines come from the VPN service through onLogLine, from the buffer read after binding through
 * onPostBind, and as device and version header lines when the activity is created. The adapter is
 * only built in onActivityCreated, so onResume and the clear button depend on that having run
 * first. The log listener is registered in onCreate and again in onActivityCreated, and onDestroy
 * removes the adapter from JxStatus and unregisters the listener.
 */
package dev.dalvidex.tmlitevip.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.BuildInfo;

import dev.dalvidex.tmlitevip.R;
import dev.dalvidex.tmlitevip.core.BaseFragment;
import dev.dalvidex.tmlitevip.core.JxVPNService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;

public class LogFragment extends BaseFragment {

    private View rootView;
	public RecyclerView logRecycler;
	public LogAdapter logAdapter;
	private String logTag = "LOG";
	private Calendar startTime;
	private ArrayList<JxVPNService.LogLine> logLines;
	/**
	 * Static, so it is shared by all instances; onResume maps 4 to 4 and any other value to 3.
	 */
	public static int filterLevel = 3;
	
	/**
	 * Concatenates the buffered texts and reposts them line by line; if the combined text holds no
	 * "\n", nothing is posted. Example: "a\nb" posts "OpenVPN: a\n" and "OpenVPN: b\n".
	 */
	private void flushBufferedLog()
	{
		ArrayDeque<JxVPNService.LogLine> logBuffer =  getBufferedLines();
		if (logBuffer == null)
			return;

		StringBuilder sb = new StringBuilder();
        for (JxVPNService.LogLine l : logBuffer)
           sb.append(l.text);
		
		if (sb.toString().contains("\n")) {
			String[] lines = sb.toString().split("\n");
			for (int i = 0; i < lines.length; i++){
				appendLog("OpenVPN: " + lines[i] + "\n");
			}
	    }
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes.
		setRetainInstance(true);
		registerLogListener();
	}

	public void appendLog(String status) {
		// Empty strings are dropped; a null status would throw here.
		if(!status.equals("")){
			JxStatus.post(status);
		}
	}

	@Override
	public void onDestroy() {
		JxStatus.removeListener(logAdapter);
		detachLogListeners();
        super.onDestroy();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_log, container, false);
		ImageView clearlog = rootView.findViewById(R.id.clearlog);
		clearlog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logAdapter.clear();
			}
		});
		return rootView;
	}	

	@Override
	public void onResume() {
		super.onResume();
        if (filterLevel == 4) {
            logAdapter.setFilterLevel(4);
        }
        else {
            logAdapter.setFilterLevel(3);
        }

	}


	@Override
	public void onLogLine(JxVPNService.LogLine line) {

		if (logLines != null) {
			logLines.add(line);
			appendLog(line.text);
		}
		// Only text containing a newline is split here; each piece is posted with an HTML
		// "OpenVPN:" prefix. Example: "x\ny" posts two lines.
		if (line.text.contains("\n")) {
			String[] lines = line.text.split("\n");
			for (int i = 0; i < lines.length; i++){
				appendLog("<b><font color='#FF9900'><u>OpenVPN:</font></b></u> " + lines[i]);
			}
		}

} 

		@Override
	protected void onPostBind()
	{
		// Append the log lines buffered before binding
		Log.d(logTag, "LOG: post_bind");
		flushBufferedLog();
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The recycler is looked up in the activity's views, not in rootView.
		logRecycler = getActivity().findViewById(R.id.recyclerDrawerView);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		logAdapter = new LogAdapter(llm, getActivity());
		logRecycler.setAdapter(logAdapter);
		logRecycler.setLayoutManager(llm);
		logAdapter.setFilterLevel(filterLevel);
		startTime = Calendar.getInstance();
		startTime.setTimeInMillis(System.currentTimeMillis());

        // These header lines are posted each time the activity is created.
        appendLog("Running on " + Build.BRAND + " " + Build.MODEL + " (" + Build.PRODUCT + ") " + Build.MANUFACTURER + ", Android API " + Build.VERSION.SDK);
        appendLog("Version " + BuildInfo.getVersion());
        registerLogListener();
    }



	private void detachLogListeners()
	{
		unregisterLogListener();
	}


}
