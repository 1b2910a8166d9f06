/*
 * Builds its view by handing the host activity to an InboxCardGridView, with
 * DefaultConfig.detailActivity as the activity class to open for a card's details.
 */
package app.inbox2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActionDialog extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InboxCardGridView gridView = new InboxCardGridView();
        return gridView.createView(this.getActivity(), DefaultConfig.detailActivity);
    }
}
