/*
 * Feeds a RecyclerView from a list of DocumentDownload objects: updateData swaps in the caller's
 * list and redraws every row, each bind writes title and date into the inflated row, and a tap
 * hands that row's document to the registered callback.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.DocumentDownload;

import java.util.ArrayList;
import java.util.List;

public class v6DocumentDownloadAdapter extends RecyclerView.Adapter<v6DocumentDownloadAdapter.ViewHolder> {

    public interface onItemClickCallBack {
        void onItemClick(DocumentDownload document);
    }

    private final Context context;
    private List<DocumentDownload> documents = new ArrayList<>();
    /**
     * Must be set before any row is tapped, because the click lambda calls it without a null
     * check.
     */
    private onItemClickCallBack callBack;

    public v6DocumentDownloadAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickCallBack(onItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateData(List<DocumentDownload> documents) {
        // The caller's list is kept, not copied, so later changes to it show only after another
        // notify; a null list would fail in getItemCount.
        this.documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_v6_document, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DocumentDownload document = documents.get(position);
        holder.title.setText(document.getDocsTitle());
        holder.date.setText(document.getDocsDate());
        holder.itemView.setOnClickListener(v -> callBack.onItemClick(document));
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            date = itemView.findViewById(R.id.tv_date);
        }
    }
}
