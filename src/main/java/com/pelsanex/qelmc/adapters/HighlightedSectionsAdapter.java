/*
 * Shows highlighted sections in a RecyclerView, each as an image with a label, and opens
 * SelectFamilyActivity for the tapped section. Holders are inflated from one layout and keep their
 * image and text views, so binding only sets the text, starts an image load and replaces the click
 * listener.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsanex.ezauth.json.Section;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.SelectFamilyActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HighlightedSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HighlightedSectionsAdapter.class.getSimpleName();

    private final Context context;
    private final List<Section> highlightedSections;

    public HighlightedSectionsAdapter(Context context, List<Section> highlightedSections) {
        this.context = context;
        this.highlightedSections = highlightedSections;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached to it, because RecyclerView attaches holder
        // views itself.
        return new HighlightedSectionItemView(LayoutInflater.from(context).inflate(R.layout.item_highlighted_section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Section section = highlightedSections.get(position);
        HighlightedSectionItemView itemView = (HighlightedSectionItemView) holder;

        itemView.text.setText(section.getSectionLabel());
        // Picasso loads the image asynchronously and ties the request to this ImageView, so a late
        // load for a previous section does not land in a recycled holder.
        Picasso.get().load(section.getSectionImageUrl()).into(itemView.image);

        // Set on every bind so that a recycled holder opens the section now at its position; the
        // extras carry that section's code and label to the next screen.
        itemView.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, SelectFamilyActivity.class);
            intent.putExtra("sectionCode", section.getSectionCode());
            intent.putExtra("sectionLabel", section.getSectionLabel());

            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return highlightedSections.size();
    }

    private static class HighlightedSectionItemView extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView text;

        HighlightedSectionItemView(final View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
        }
    }
}
