/*
 * Shows a city's tools as a two-column grid of tiles inside a CityActivity tab. onViewCreated
 * builds the list of tool ids from the parts of the city that are non-null and hands it to
 * ToolAdapter. A tile click calls openTool, which starts the matching detail activity with the
 * city or its budget as an extra. The title TextView lives in the host activity and is shared with
 * other tabs. onPause, onResume and onHiddenChanged set or clear it, so it shows this tab's title
 * only while the tab is visible.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.fragment.BaseFragment;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public final class ToolsFragment extends BaseFragment {


    RecyclerView recyclerView;
    View view;
    ToolAdapter toolAdapter;
    List<Integer> toolsList;
    TextView tvTitleActivity;
    /**
     * Must be assigned by the host before onViewCreated, which reads it to decide which tiles
     * exist.
     */
    public FCity mFCity;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Declares that this fragment takes part in the options menu of the host activity.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;


        // Looked up in the activity's layout rather than in this fragment's view, which is why its
        // text has to be managed across tab switches.
        tvTitleActivity = getActivity().findViewById(R.id.title_actionbar);
        tvTitleActivity.setVisibility(View.VISIBLE);
        FontUtils.setFont(tvTitleActivity, 2);


        // Insertion order sets tile order, so the ids go in as 1, 2, 4, 3 and budget comes before
        // neighborhoods. A city with all four parts shows overview, transport, budget,
        // neighborhoods; a city with only a transport part shows a single tile.
        toolsList = new ArrayList<>();

        if (mFCity.getContent() != null) {
            toolsList.add(1);
        }

        if (mFCity.getTransport() != null) {
            toolsList.add(2);
        }

        if (mFCity.getBudget() != null) {

            toolsList.add(4);
        }

        if (mFCity.getArea() != null) {

            toolsList.add(3);
        }

        // Depends on this.view and toolsList, both assigned above.
        initRecyclerView();





    }public void initRecyclerView() {

        // Two columns filled row by row, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView = view.findViewById(R.id.tools_rv);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter reports the clicked tile's tool id, and openTool maps that id to an
        // activity.
        toolAdapter = new ToolAdapter(new ToolAdapter.ToolClick() {
            @Override
            public void toolClicked(int tool) {
                openTool(tool);
            }
        });

        toolAdapter.setToolsList(toolsList);
        recyclerView.setAdapter(toolAdapter);

    }


    @Override
    public void onPause() {
        super.onPause();

        // The title is cleared on pause and set again on resume while the tab is shown, so the
        // shared action bar shows this title only while the fragment is active.
        tvTitleActivity.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // hidden behind another tab, the title stays that tab's
        if (!isHidden())
            tvTitleActivity.setText(R.string.title_ntk);
    }

    /**
     * CityActivity switches its tabs with hide and show, which pause nothing, so the title follows
     * the tab's visibility here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Guards against a call before onViewCreated has looked up the title view.
        if (tvTitleActivity != null)
            tvTitleActivity.setText(hidden ? "" : getString(R.string.title_ntk));
    }


    // 1 = overview, 2 = transport, 3 = neighborhoods, 4 = budget
    public void openTool(int tool) {

        // Overview, transport and neighborhoods receive the whole city under "KEY_INTENT_CITY",
        // while budget receives only getBudget() under "KEY_INTENT_BUDGET"; any other id does
        // nothing.
        if (tool == 1) {

            Intent intent = ToolCityOverviewActivity.createIntent(getContext());
            intent.putExtra("KEY_INTENT_CITY", mFCity);
            getActivity().startActivity(intent);
            // Each branch uses the same slide-from-bottom transition, applied right after
            // startActivity.
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
        else if (tool == 2) {

            Intent intent = ToolTransportActivity.createIntent(getContext());
            intent.putExtra("KEY_INTENT_CITY", mFCity);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }

        else if (tool == 3) {

            Intent intent = ToolNeighborhoodsActivity.createIntent(getContext());
            intent.putExtra("KEY_INTENT_CITY", mFCity);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }

        else if (tool == 4) {

            Intent intent = ToolBudgetActivity.createIntent(getContext());
            intent.putExtra("KEY_INTENT_BUDGET", mFCity.getBudget());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }


    }

}
