/*
 * Callback that receives the position of a clicked list item.
 */
package com.prisabex.tahlil.alqurantafsir.newquran;

public interface RvOnClickListener {
    void onItemClick(int position);
}
