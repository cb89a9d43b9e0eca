/*
 * Adapts a caller-owned list of AccountInfo to a ListView, using the platform's one-line text row.
 * The list is kept by reference, not copied, so the caller's later changes appear once the adapter
 * is told that its data has changed.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.platform.model.AccountInfo;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.ArrayList;

/** The accounts used on this device, one row each: the nickname, or the account name without one. */
public class PlayerListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AccountInfo> players;

    public PlayerListAdapter(Context context, ArrayList<AccountInfo> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row position and not the account when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast holds because the root view of
        // simple_list_item_1 is a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        AccountInfo player = players.get(position);
        // An empty nickname falls back to the account name, passed through AppUtil.deCode.
        row.setText(!FormatUtil.isEmpty(player.getNickname()) ? player.getNickname() : AppUtil.deCode(player.getUserAccount()));
        return row;
    }
}
