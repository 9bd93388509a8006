/*
 * Keeps its own copy of JxStatus' entries, taken when it registers as a listener, and a second
 * list holding only those that pass the level filter, which is what the RecyclerView shows. New
 * entries arrive through newLog from any thread and are applied on the main thread, where they are
 * added, shown if they pass, and scrolled to.
 */
package dev.dalvidex.tmlitevip.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows JxStatus' entries whose level is at most the filter level, as HTML.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LineHolder> implements JxStatus.LogListener {

    static class LineHolder extends RecyclerView.ViewHolder {
        LineHolder(TextView view) {
            super(view);
        }
    }

    private final LinearLayoutManager layoutManager;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The copy that JxStatus.addListener returns, owned here and rebuilt by nothing else.
     */
    private final List<LogEntry> allEntries;
    private final List<LogEntry> shownEntries = new ArrayList<>();
    /**
     * 3 shows INFO, value 2, and hides DEBUG, value 4.
     */
    private int filterLevel = 3;

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        this.layoutManager = layoutManager;
        this.context = context;
        allEntries = JxStatus.addListener(this);
        setFilterLevel(filterLevel);
    }

    public void setFilterLevel(int level) {
        filterLevel = level;
        shownEntries.clear();
        for (LogEntry entry : allEntries) {
            // With level 2 only INFO entries stay; with 4 both levels show.
            if (entry.getLevel().getInt() <= filterLevel) {
                shownEntries.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        JxStatus.clearLog();
        // JxStatus.clearLog empties only its own list, so this adapter's copies are cleared too.
        allEntries.clear();
        shownEntries.clear();
        notifyDataSetChanged();
    }

    @Override
    public void newLog(final LogEntry entry) {
        // Posting to the main thread keeps both lists and the adapter notifications on the UI
        // thread whatever thread logged.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                allEntries.add(entry);
                if (entry.getLevel().getInt() <= filterLevel) {
                    shownEntries.add(entry);
                    notifyItemInserted(shownEntries.size() - 1);
                    layoutManager.scrollToPosition(shownEntries.size() - 1);
                }
            }
        });
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(16, 4, 16, 4);
        return new LineHolder(view);
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        ((TextView) holder.itemView).setText(Html.fromHtml(shownEntries.get(position).formatMessage(context)));
    }

    @Override
    public int getItemCount() {
        return shownEntries.size();
    }
}
