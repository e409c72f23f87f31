/*
 * RecyclerView adapter that holds an individual progress list and a team progress list, and takes
 * its row count from the individual list alone.
 */
package com.ixsanex.ixsanex.view.challenges.adapter;

import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AllLeaderboardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<IndividualChallengeProgress> individualChallengeProgressList;
    List<TeamChallengeProgress> teamChallengeProgressList;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder = null;

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {

        // A null individual list counts as empty, so zero rows are reported, and the team list
        // never affects the count.
        if(individualChallengeProgressList != null) {
            return individualChallengeProgressList.size();
        }

        return 0;
    }
}
