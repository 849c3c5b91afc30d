/*
 * Callback given a photo's index so that it opens its content screen.
 */
package com.mivorio.dev672710.app681805;

public interface OnPhotoClickListener {
    void openContentActivity(int index);
}
