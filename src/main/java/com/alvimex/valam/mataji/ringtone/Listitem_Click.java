/*
 * Row-tap callback: adapters pass the tapped row's position to onItemClickListner.
 */
package com.alvimex.valam.mataji.ringtone;

public interface Listitem_Click {

    void onItemClickListner(int position);
}
