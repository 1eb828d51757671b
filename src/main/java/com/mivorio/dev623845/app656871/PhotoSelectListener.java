package com.mivorio.dev623845.app656871;

/**
 * Told which photo of a list was tapped.
 */
public interface PhotoSelectListener {

    void onPhotoSelected(int index);
}
