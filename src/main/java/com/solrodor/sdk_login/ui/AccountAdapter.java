/*
 * Shows accounts as rows, each with a name and a check box, and tracks one picked account in
 * selectedAccount for the activity to read. A pick comes from the check box itself or from a tap
 * on the row. itemClick then unchecks every other box it has recorded in checkBoxes, keyed by
 * adapter position. An account whose isChecked flag is true becomes the selection when its row is
 * bound.
 */
package com.solrodor.sdk_login.ui;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrodor.sdk_login.R;
import com.solrodor.sdk_login.bean.rs.AppLoginAccountsBean;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {

    private final List<AppLoginAccountsBean> accounts;
    /**
     * Maps an adapter position to the check box recorded for it; a box is recorded only when it is
     * bound checked or picked, so itemClick can find the boxes to clear.
     */
    private final SparseArray<CheckBox> checkBoxes = new SparseArray<>();


    public AccountAdapter(List<AppLoginAccountsBean> accounts) {
        this.accounts = accounts;
    }

    /**
     * Null until a preset row is bound or the user picks one; ChooseAccountActivity treats null as
     * no choice.
     */
    private AppLoginAccountsBean selectedAccount;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ViewHolder.getAccountName(holder).setText(accounts.get(position).getAccountSystemName());
        // The old listener is removed first so that applying the bound state to a recycled holder
        // does not fire a listener from the previous row and change the selection.
        ViewHolder.getAccountCheck(holder).setOnCheckedChangeListener(null);
        if (accounts.get(position).isChecked()) {
            selectedAccount = accounts.get(position);
            ViewHolder.getAccountCheck(holder).setChecked(true);
            checkBoxes.put(position, ViewHolder.getAccountCheck(holder));
        } else {
            // A row that is not preset shows as checked only if it holds the current selection, so
            // a recycled view drops the previous row's tick.
            boolean selected = accounts.get(position) == selectedAccount;
            ViewHolder.getAccountCheck(holder).setChecked(selected);
            if (selected) {
                checkBoxes.put(position, ViewHolder.getAccountCheck(holder));
            }
        }
        // Only a change to checked updates the selection; unchecking a box leaves selectedAccount
        // as it was.
        ViewHolder.getAccountCheck(holder).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedAccount = accounts.get(position);
                itemClick(position, ViewHolder.getAccountCheck(holder));
            }
        });

        ViewHolder.getAccountPart(holder).setOnClickListener(v -> {
            boolean accountChecked = ViewHolder.getAccountCheck(holder).isChecked();
            // A row tap flips the box, and only a flip to checked makes this row's account the
            // selection.
            ViewHolder.getAccountCheck(holder).setChecked(!accountChecked);
            if (!accountChecked) {
                selectedAccount = accounts.get(position);
                itemClick(position, ViewHolder.getAccountCheck(holder));
            }
        });
    }

    /**
     * Unchecks every recorded box at another position, then records this one. Example: boxes
     * recorded at 0 and 2 and the user picks 2, so box 0 is unchecked and entry 2 now points to
     * the picked box.
     */
    private void itemClick(int position, CheckBox accountCheck) {
        for (int i = 0; i < checkBoxes.size(); i++) {
            int key = checkBoxes.keyAt(i);
            if (key != position) {
                CheckBox checkBox = checkBoxes.get(key);
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }
            }
        }
        checkBoxes.put(position, accountCheck);
    }

    public AppLoginAccountsBean getSelectedAccount() {
        return selectedAccount;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * Looks up the three row views by id once per inflated row; the static getters let the adapter
     * reach them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView accountName;
        private RelativeLayout accountPart;
        private CheckBox accountCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            accountName = itemView.findViewById(R.id.account_name);
            accountPart = itemView.findViewById(R.id.account_part);
            accountCheck = itemView.findViewById(R.id.account_check);
        }

        public static TextView getAccountName(ViewHolder holder) {
            return holder.accountName;
        }

        public static CheckBox getAccountCheck(ViewHolder holder) {
            return holder.accountCheck;
        }

        public static RelativeLayout getAccountPart(ViewHolder holder) {
            return holder.accountPart;
        }
    }
}
