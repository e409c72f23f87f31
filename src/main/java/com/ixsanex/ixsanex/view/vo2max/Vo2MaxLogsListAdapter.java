/*
 * Lists VO2 max log entries in a RecyclerView, showing the last list entry first by reading
 * positions from the end of the list. Each row shows a formatted date, a shortened VO2 max value
 * with its unit, a fitness level label and a fitness age. When an entry's date is empty, the row
 * shows a "no record" placeholder instead. The owning fragment supplies strings, drawables,
 * colours and the current menu type, and the menu type picks a month-level or day-level date
 * format. The view holder caches the five row views once, and onBindViewHolder sets them again on
 * every bind.
 */
package com.ixsanex.ixsanex.view.vo2max;

import ixsanex.app.base.model.tracker.AggVo2MaxData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;
import java.util.Locale;

public class Vo2MaxLogsListAdapter extends RecyclerView.Adapter<Vo2MaxLogsListAdapter.Vo2MaxLogsListViewHolder> {

    /**
     * Supplies menuType, string resources, context and activity during binding, so it has to be
     * attached whenever rows are bound.
     */
    private Vo2MaxFragment vo2MaxFragment;
    /**
     * Read in reverse order in onBindViewHolder; a null list gives zero items.
     */
    private List<AggVo2MaxData> aggVo2MaxDataList;

    /**
     * Instantiates a new Vo2Max logs list adapter.
     *
     * @param vo2MaxFragment the owning fragment
     * @param aggVo2MaxDataList list of AggVo2MaxData
     */
    public Vo2MaxLogsListAdapter(Vo2MaxFragment vo2MaxFragment, List<AggVo2MaxData> aggVo2MaxDataList) {
        this.vo2MaxFragment = vo2MaxFragment;
        this.aggVo2MaxDataList = aggVo2MaxDataList;
    }

    /**
     * Get Vo2Max Log list.
     *
     * @return List of AggVo2MaxData
     */
    public List<AggVo2MaxData> getAggVo2MaxDataList() {
        return aggVo2MaxDataList;
    }

    /**
     * Set Vo2Max Log list.
     *
     * @param aggVo2MaxDataList list of AggVo2MaxData
     */
    public void setAggVo2MaxDataList(List<AggVo2MaxData> aggVo2MaxDataList) {
        // Only the reference is replaced; the caller has to notify the RecyclerView for the change
        // to show.
        this.aggVo2MaxDataList = aggVo2MaxDataList;
    }

    /**
     * ViewHolder for Vo2Max Log recycler view
     */
    public class Vo2MaxLogsListViewHolder extends RecyclerView.ViewHolder {

        private TextView dateLbl;
        private TextView vo2max;
        private TextView vo2maxUnit;
        private TextView fitnessLvl;
        private TextView fitnessAge;

        /**
         * Constructor for ViewHolder
         *
         * @param view the item view
         */
        public Vo2MaxLogsListViewHolder(View view) {
            super(view);
            setDateLbl(view.findViewById(R.id.lblItemDate));
            setVo2max(view.findViewById(R.id.lblItemVo2Max));
            setVo2maxUnit(view.findViewById(R.id.lblItemVo2MaxUnit));
            setFitnessLvl(view.findViewById(R.id.lblFitnessLvl));
            setFitnessAge(view.findViewById(R.id.lblFitnessAge));
        }

        /**
         * Gets Date
         *
         * @return the date Lbl
         */
        public TextView getDateLbl() {
            return dateLbl;
        }

        /**
         * Sets Date Lbl
         *
         * @param dateLbl the date Lbl
         */
        public void setDateLbl(TextView dateLbl) {
            this.dateLbl = dateLbl;
        }

        /**
         * Gets Vo2Max
         *
         * @return the vo2max
         */
        public TextView getVo2max() {
            return vo2max;
        }

        /**
         * Sets Vo2Max
         *
         * @param vo2max the vo2max
         */
        public void setVo2max(TextView vo2max) {
            this.vo2max = vo2max;
        }

        /**
         * Gets Vo2Max Unit
         *
         * @return the Vo2MaxUnit
         */
        public TextView getVo2maxUnit() {
            return vo2maxUnit;
        }

        /**
         * Sets Vo2Max Unit
         *
         * @param vo2maxUnit the vo2max unit
         */
        public void setVo2maxUnit(TextView vo2maxUnit) {
            this.vo2maxUnit = vo2maxUnit;
        }

        /**
         * Gets Fitness Lvl
         *
         * @return the Fitness Lvl
         */
        public TextView getFitnessLvl() {
            return fitnessLvl;
        }

        /**
         * Sets Fitness Lvl
         *
         * @param fitnessLvl TextView
         */
        public void setFitnessLvl(TextView fitnessLvl) {
            this.fitnessLvl = fitnessLvl;
        }

        /**
         * Gets FitnessAge
         *
         * @return the Fitness Age
         */
        public TextView getFitnessAge() {
            return fitnessAge;
        }

        /**
         * Sets Fitness Age
         *
         * @param fitnessAge TextView
         */
        public void setFitnessAge(TextView fitnessAge) {
            this.fitnessAge = fitnessAge;
        }

    }

    @NonNull
    @Override
    public Vo2MaxLogsListAdapter.Vo2MaxLogsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vo2max_log_item,
                parent, false);
        return new Vo2MaxLogsListViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull Vo2MaxLogsListAdapter.Vo2MaxLogsListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull Vo2MaxLogsListAdapter.Vo2MaxLogsListViewHolder holder, int position) {
        // Items are shown in reverse list order
        AggVo2MaxData vo2MaxData = aggVo2MaxDataList.get((aggVo2MaxDataList.size() - position)  - 1);

        // An entry whose date is null or empty is shown as a placeholder row: the value and date
        // views are hidden, and the unit label carries the "no record" text.
        if(vo2MaxData.getDate() == null || vo2MaxData.getDate().equals("")){
            holder.getVo2max().setVisibility(View.GONE);
            holder.getDateLbl().setVisibility(View.GONE);
            holder.getVo2maxUnit().setText(vo2MaxFragment.getString(R.string.lbl_no_record_found));
            holder.getFitnessLvl().setText(vo2MaxFragment.getString(R.string.no_fitness_level));
            // A grey background and the general label colour mark the level as absent; the other
            // branch resets both, because a recycled holder keeps whatever was set last.
            holder.getFitnessLvl().setBackground(
                    GeneralUtil.getDrawable(R.drawable.rounded_grey_label, vo2MaxFragment.getContext()));
            holder.getFitnessLvl().setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general, vo2MaxFragment.getActivity()));
            holder.getFitnessAge().setText("--");
        }
        else{
            // Visibility is restored explicitly, because a holder recycled from a placeholder row
            // would still have these views set to GONE.
            holder.getVo2max().setVisibility(View.VISIBLE);
            holder.getDateLbl().setVisibility(View.VISIBLE);
            // The year view labels each entry by month and year, and every other menu type labels
            // it by day.
            if(vo2MaxFragment.menuType == Vo2MaxController.MenuType.year){
                // Both branches parse the stored yyyy-MM-dd string; the Chinese patterns place the
                // year string (and, for days, the day string) from resources between the date
                // fields.
                if(GeneralUtil.isChineseLocale()){
                    String formattedDate = GeneralUtil.convertDateFormat(vo2MaxData.getDate(), "yyyy-MM-dd",
                            "yyyy" + vo2MaxFragment.getString(R.string.year) + "MMM", Locale.CHINESE);
                    holder.getDateLbl().setText(formattedDate);
                }
                else {
                    String formattedDate = GeneralUtil.convertDateFormat(vo2MaxData.getDate(), "yyyy-MM-dd",
                            "MMM yyyy", Locale.ENGLISH);
                    holder.getDateLbl().setText(formattedDate);
                }
            }
            else {
                if(GeneralUtil.isChineseLocale()){
                    String formattedDate = GeneralUtil.convertDateFormat(vo2MaxData.getDate(), "yyyy-MM-dd",
                            "yyyy" + vo2MaxFragment.getString(R.string.year)
                                    + "MMM" + "dd" + vo2MaxFragment.getString(R.string.day), Locale.CHINESE);
                    holder.getDateLbl().setText(formattedDate);
                }
                else {
                    String formattedDate = GeneralUtil.convertDateFormat(vo2MaxData.getDate(), "yyyy-MM-dd",
                            "dd MMM yyyy", Locale.ENGLISH);
                    holder.getDateLbl().setText(formattedDate);
                }
            }

            // A value of zero or below shows neutral text in place of a value.
            if (vo2MaxData.getVo2max() > 0) {
                String vo2maxVal = String.valueOf(vo2MaxData.getVo2max());
                // The text is cut to at most four characters, which truncates rather than rounds,
                // so 45.678 shows as "45.6" and 5.25 stays "5.25".
                holder.getVo2max().setText(vo2maxVal.substring(0, Math.min(4, vo2maxVal.length())));
            } else {
                holder.getVo2max().setText("--");
            }
            holder.getVo2maxUnit().setText(vo2MaxFragment.getString(R.string.vo2max_unit));
            String[] levels = vo2MaxFragment.getResources().getStringArray(R.array.fitness_level);
            // The level's enum ordinal indexes fitness_level directly, in the array's own order,
            // unlike the info table, which reads the array backwards; the array needs an entry for
            // every ordinal.
            holder.getFitnessLvl().setText(levels[vo2MaxData.getFitnessLevel().ordinal()]);
            // The coloured label background and white text replace the grey placeholder styling a
            // recycled holder may still carry.
            holder.getFitnessLvl().setBackground(GeneralUtil.getDrawable(R.drawable.rounded_vo2max_label, vo2MaxFragment.getContext()));
            holder.getFitnessLvl().setTextColor(GeneralUtil.getColor(R.color.white, vo2MaxFragment.getActivity()));
            holder.getFitnessAge().setText(Integer.toString(vo2MaxData.getFitnessAge()));
        }
        // Logs the bound position on every bind.
        GeneralUtil.log(Vo2MaxLogsListAdapter.class, "Vo2MaxAdapter", "onBind position:" + position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (aggVo2MaxDataList != null) ? aggVo2MaxDataList.size() : 0;
    }



}
