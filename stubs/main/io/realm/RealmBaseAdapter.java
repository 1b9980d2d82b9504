// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: a list adapter over query results.
package io.realm;

import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmModel> extends BaseAdapter {
    protected RealmResults<T> adapterData;

    /**
     * Nothing here calls notifyDataSetChanged when the data change, unlike Realm's adapter, which
     * listens for changes.
     */
    public RealmBaseAdapter(RealmResults<T> data) {
        adapterData = data;
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData == null ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
