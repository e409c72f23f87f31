/*
 * Fills a six-row VO2 max reference table in a RecyclerView, where each row shows a fitness level
 * name, a percentage string, a VO2 max range and a coloured box. onCreateViewHolder inflates a
 * row, and the view holder caches its four views. onBindViewHolder then reads classifications from
 * the shared list, with row 0 as the highest band. A row's range is built from its own minimum and
 * the minimum of the row above it, so the list is expected in descending order of minimum. The
 * colour and percentage resources for each row are chosen by position through getColorRange and
 * getPercentageRange.
 */
package com.ixsanex.ixsanex.view.vo2max;

import ixsanex.app.base.dao.Vo2MaxClassificationDAO;
import ixsanex.app.base.model.Vo2MaxClassification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;

public class Vo2MaxInfoListAdapter extends RecyclerView.Adapter<Vo2MaxInfoListAdapter.Vo2MaxInfoListViewHolder> {

    /**
     * Its activity supplies the context used to set each row's background colour in
     * onBindViewHolder.
     */
    private Vo2MaxInfoFragment vo2MaxInfoFragment;
    /**
     * Read by position in onBindViewHolder, which also reads the previous entry for every row
     * after the first; a null list gives zero items through getItemCount.
     */
    private List<Vo2MaxClassification.Classification> vo2MaxClassificationList;
    private Vo2MaxClassification.Classification vo2maxClassification;
    private Vo2MaxClassificationDAO vo2MaxClassificationDAO;
    private String gender;
    private int age;
    private int minAge;
    /**
     * Instantiates a new Vo2Max info list adapter.
     *
     * @param vo2MaxInfoFragment the owning fragment
     * @param vo2MaxClassificationList list of Classification
     */
    public Vo2MaxInfoListAdapter(Vo2MaxInfoFragment vo2MaxInfoFragment, List<Vo2MaxClassification.Classification> vo2MaxClassificationList) {
        this.vo2MaxInfoFragment = vo2MaxInfoFragment;
        this.vo2MaxClassificationList = vo2MaxClassificationList;
    }

    /**
     * Get Vo2Max classification list.
     *
     * @return List of Classification
     */
    public List<Vo2MaxClassification.Classification> getVo2MaxClassficationList() {
        return vo2MaxClassificationList;
    }

    /**
     * Set Vo2Max classification list.
     *
     * @param vo2MaxClassificationList list of Classification
     */
    public void setVo2MaxInfoList(List<Vo2MaxClassification.Classification> vo2MaxClassificationList) {
        // Only the reference is replaced and nothing here notifies the RecyclerView, so the caller
        // has to trigger a refresh for the new list to appear.
        this.vo2MaxClassificationList = vo2MaxClassificationList;
    }

    /**
     * ViewHolder for Vo2Max score recycler view
     */
    public class Vo2MaxInfoListViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorbox;
        private TextView scoreType;
        private TextView scorePercentage;
        private TextView scoreValue;

        /**
         * Instantiates a new Vo2Max info list view holder.
         *
         * @param view the item view
         */
        public Vo2MaxInfoListViewHolder(View view) {
            super(view);
            setColorbox(view.findViewById(R.id.scoreBox));
            setScoreType(view.findViewById(R.id.lblScoreType));
            setScorePercentage(view.findViewById(R.id.lblScorePercentage));
            setScoreValue(view.findViewById(R.id.lblScoreValue));
        }

        /**
         * Gets colorbox.
         *
         * @return the colorbox
         */
        public ImageView getColorbox() {
            return colorbox;
        }

        /**
         * Sets colorbox.
         *
         * @param colorbox the colorbox
         */
        public void setColorbox(ImageView colorbox) {
            this.colorbox = colorbox;
        }

        /**
         * Gets score type.
         *
         * @return the score type
         */
        public TextView getScoreType() {
            return scoreType;
        }

        /**
         * Sets score type.
         *
         * @param scoreType the score type
         */
        public void setScoreType(TextView scoreType) {
            this.scoreType = scoreType;
        }

        /**
         * Gets score percentage.
         *
         * @return the score percentage
         */
        public TextView getScorePercentage() {
            return scorePercentage;
        }

        /**
         * Sets score percentage.
         *
         * @param scorePercentage the score percentage
         */
        public void setScorePercentage(TextView scorePercentage) {
            this.scorePercentage = scorePercentage;
        }

        /**
         * Gets score value.
         *
         * @return the score value
         */
        public TextView getScoreValue() {
            return scoreValue;
        }

        /**
         * Sets score value.
         *
         * @param scoreValue the score value
         */
        public void setScoreValue(TextView scoreValue) {
            this.scoreValue = scoreValue;
        }
    }

    @NonNull
    @Override
    public Vo2MaxInfoListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the view to the parent
        // itself; the parent is still passed so the row gets proper layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vo2max_score_item,
                parent, false);
        return new Vo2MaxInfoListViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull Vo2MaxInfoListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull Vo2MaxInfoListViewHolder holder, int position) {
        Vo2MaxClassification.Classification  vo2MaxClassification = vo2MaxClassificationList.get(position);

        // Populate the item list
        String[] levels = holder.getScoreType().getContext()
                .getResources().getStringArray(R.array.fitness_level);
        // The fitness_level array is read backwards, so with a six-entry array position 0 shows
        // index 5 and position 5 shows index 0.
        holder.getScoreType().setText(levels[levels.length - 1 - position]);
        // Passes a string resource id, which TextView resolves to its text.
        holder.getScorePercentage().setText(getPercentageRange(position));

        // Row 0 is open-ended above: it shows "> " followed by its own minimum less 0.1, so a
        // minimum of 50.0 gives "> 49.9".
        if (position==0){
            Vo2MaxClassification.Classification  vo2MaxClassificationMin = vo2MaxClassificationList.get(position);
            holder.getScoreValue().setText("> ");

            float val = vo2MaxClassificationMin.getMinVo2max() - 0.1f;
            // The %,.1f pattern keeps one decimal and adds the default locale's grouping
            // separator.
            holder.getScoreValue().append(String.format("%,.1f",val));
        }else if (position==5){
            holder.getScoreValue().setText("< ");
            Vo2MaxClassification.Classification  vo2MaxClassificationMin = vo2MaxClassificationList.get(position - 1);

            float val = vo2MaxClassificationMin.getMinVo2max();
            holder.getScoreValue().append(String.format("%,.1f",val));
        }else {
            Vo2MaxClassification.Classification  vo2MaxClassificationMin = vo2MaxClassificationList.get(position);
            holder.getScoreValue().setText(String.format("%,.1f",vo2MaxClassificationMin.getMinVo2max()));
            holder.getScoreValue().append(" - ");

            Vo2MaxClassification.Classification  vo2MaxClassificationMax = vo2MaxClassificationList.get(position - 1);
            float val = vo2MaxClassificationMax.getMinVo2max() - 0.1f;
            holder.getScoreValue().append(String.format("%,.1f",val));
        }

        // The colour resource is resolved against the fragment's activity and applied to the row's
        // box.
        GeneralUtil.setBackgroundColor(vo2MaxInfoFragment.getActivity(), getColorRange(position),
                holder.getColorbox());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (Vo2MaxInfoListAdapter.this.vo2MaxClassificationList != null) ? Vo2MaxInfoListAdapter.this.vo2MaxClassificationList.size() : 0;
    }

    /**
     * Maps positions 0 to 5, from the best band to the worst, to a colour resource; any other
     * position falls back to purple.
     */
    public int getColorRange(int position){
        int colorVal = R.color.purple;
        switch (position){
            case 0: colorVal = R.color.vo2max_superior; break;
            case 1: colorVal = R.color.vo2max_excellent; break;
            case 2: colorVal = R.color.vo2max_good; break;
            case 3: colorVal = R.color.vo2max_fair; break;
            case 4: colorVal = R.color.vo2max_poor; break;
            case 5: colorVal = R.color.vo2max_very_poor; break;
        }
        return colorVal;
    }

    /**
     * Uses the same position order to pick the percentage string; positions outside 0 to 5 fall
     * back to percentage_good.
     */
    public int getPercentageRange(int position){
        int percentageVal = R.string.percentage_good;
        switch (position){
            case 0: percentageVal = R.string.percentage_superior; break;
            case 1: percentageVal = R.string.percentage_excellent; break;
            case 2: percentageVal = R.string.percentage_good; break;
            case 3: percentageVal = R.string.percentage_fair; break;
            case 4: percentageVal = R.string.percentage_poor; break;
            case 5: percentageVal = R.string.percentage_very_poor; break;
        }
        return percentageVal;
    }

}
