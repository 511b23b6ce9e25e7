/*
 * Connects a Web activity's view fields to its layout. bind looks up each id in the source,
 * requires it to be present, casts it to the field's type and assigns it. unbind sets the same 19
 * fields back to null. Start relies on lowerControlBar from here as the anchor for its permission
 * snackbars. The string passed with each id only names the field in the error raised when a view
 * is missing.
 */
package com.fast.fastest.all.video.downloader;

import android.view.View;

import butterknife.ButterKnife;

public class Web$$ViewBinder<T extends Web> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        // One scratch variable is reused for every lookup; each view is assigned before the next
        // lookup overwrites it.
        View view;
        // findRequiredView throws if the id is absent from the source, so every listed id must
        // exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        // castView casts to the type of target.toolbar; a view of another type fails here, with
        // the field named in the message.
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
        view = finder.findRequiredView(source, R.id.toolbar_base, "field 'toolbarLayout'");
        target.toolbarLayout = finder.castView(view, R.id.toolbar_base, "field 'toolbarLayout'");
        view = finder.findRequiredView(source, R.id.frame, "field 'container'");
        target.container = finder.castView(view, R.id.frame, "field 'container'");
        view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
        target.fab = finder.castView(view, R.id.fab, "field 'fab'");
        view = finder.findRequiredView(source, R.id.ui, "field 'ui'");
        target.ui = finder.castView(view, R.id.ui, "field 'ui'");
        view = finder.findRequiredView(source, R.id.button_bookmarks, "field 'btnBookmarks'");
        target.btnBookmarks = finder.castView(view, R.id.button_bookmarks, "field 'btnBookmarks'");
        // btnDownloads binds R.id.button_downloads. It is separate from btn_download below, which
        // binds R.id.btn_downloads.
        view = finder.findRequiredView(source, R.id.button_downloads, "field 'btnDownloads'");
        target.btnDownloads = finder.castView(view, R.id.button_downloads, "field 'btnDownloads'");
        view = finder.findRequiredView(source, R.id.button_settings, "field 'btnSettings'");
        target.btnSettings = finder.castView(view, R.id.button_settings, "field 'btnSettings'");
        view = finder.findRequiredView(source, R.id.overflow, "field 'layoutOverflow'");
        target.layoutOverflow = finder.castView(view, R.id.overflow, "field 'layoutOverflow'");
        // lowerControlBar comes from R.id.lower_bar; Start anchors its snackbars on it.
        view = finder.findRequiredView(source, R.id.lower_bar, "field 'lowerControlBar'");
        target.lowerControlBar = finder.castView(view, R.id.lower_bar, "field 'lowerControlBar'");
        // navigationView binds R.id.nav_left, while navigationViewRight binds its own id further
        // down.
        view = finder.findRequiredView(source, R.id.nav_left, "field 'navigationView'");
        target.navigationView = finder.castView(view, R.id.nav_left, "field 'navigationView'");
        view = finder.findRequiredView(source, R.id.btn_downloads, "field 'btn_download'");
        target.btn_download = finder.castView(view, R.id.btn_downloads, "field 'btn_download'");
        // button_download comes from R.id.fab_download, not from R.id.fab, which fills fab.
        view = finder.findRequiredView(source, R.id.fab_download, "field 'button_download'");
        target.button_download = finder.castView(view, R.id.fab_download, "field 'button_download'");
        view = finder.findRequiredView(source, R.id.navigationViewRight, "field 'navigationViewRight'");
        target.navigationViewRight = finder.castView(view, R.id.navigationViewRight, "field 'navigationViewRight'");
        view = finder.findRequiredView(source, R.id.drawer, "field 'drawer'");
        target.drawer = finder.castView(view, R.id.drawer, "field 'drawer'");
        // Field names and ids differ here: 'tabsLayout' binds R.id.tabs, while 'tabs' binds
        // R.id.tabs_list.
        view = finder.findRequiredView(source, R.id.tabs, "field 'tabsLayout'");
        target.tabsLayout = finder.castView(view, R.id.tabs, "field 'tabsLayout'");
        // download_relative binds R.id.downloads_layout.
        view = finder.findRequiredView(source, R.id.downloads_layout, "field 'download_relative'");
        target.download_relative = finder.castView(view, R.id.downloads_layout, "field 'download_relative'");
        view = finder.findRequiredView(source, R.id.tabs_list, "field 'tabs'");
        target.tabs = finder.castView(view, R.id.tabs_list, "field 'tabs'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields that bind set, so the target keeps no view after unbinding.
        target.toolbar = null;
        target.progressView = null;
        target.toolbarLayout = null;
        target.container = null;
        target.fab = null;
        target.ui = null;
        target.btnBookmarks = null;
        target.btnDownloads = null;
        target.btnSettings = null;
        target.layoutOverflow = null;
        target.lowerControlBar = null;
        target.navigationView = null;
        target.btn_download = null;
        target.button_download = null;
        target.navigationViewRight = null;
        target.drawer = null;
        target.tabsLayout = null;
        target.download_relative = null;
        target.tabs = null;
    }
}
