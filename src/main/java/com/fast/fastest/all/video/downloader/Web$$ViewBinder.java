package com.fast.fastest.all.video.downloader;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Binds Web's view fields to layout ids. The quoted field name appears in the error thrown when a
 * view is missing or has the wrong type.
 */
public class Web$$ViewBinder<T extends Web> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        View view;
        // findRequiredView throws if the id is absent from the layout. castView throws if the view
        // is not the declared type.
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = (ProgressBar) finder.castView(view, R.id.progress, "field 'progressView'");
        view = (View) finder.findRequiredView(source, R.id.toolbar_base, "field 'toolbarLayout'");
        target.toolbarLayout = (LinearLayout) finder.castView(view, R.id.toolbar_base, "field 'toolbarLayout'");
        view = (View) finder.findRequiredView(source, R.id.frame, "field 'container'");
        target.container = (FrameLayout) finder.castView(view, R.id.frame, "field 'container'");
        view = (View) finder.findRequiredView(source, R.id.fab, "field 'fab'");
        target.fab = (TextView) finder.castView(view, R.id.fab, "field 'fab'");
        view = (View) finder.findRequiredView(source, R.id.ui, "field 'ui'");
        target.ui = (LinearLayout) finder.castView(view, R.id.ui, "field 'ui'");
        view = (View) finder.findRequiredView(source, R.id.button_bookmarks, "field 'btnBookmarks'");
        target.btnBookmarks = (TextView) finder.castView(view, R.id.button_bookmarks, "field 'btnBookmarks'");
        view = (View) finder.findRequiredView(source, R.id.button_downloads, "field 'btnDownloads'");
        target.btnDownloads = (TextView) finder.castView(view, R.id.button_downloads, "field 'btnDownloads'");
        view = (View) finder.findRequiredView(source, R.id.button_settings, "field 'btnSettings'");
        target.btnSettings = (TextView) finder.castView(view, R.id.button_settings, "field 'btnSettings'");
        view = (View) finder.findRequiredView(source, R.id.overflow, "field 'layoutOverflow'");
        target.layoutOverflow = (RelativeLayout) finder.castView(view, R.id.overflow, "field 'layoutOverflow'");
        view = (View) finder.findRequiredView(source, R.id.lower_bar, "field 'lowerControlBar'");
        target.lowerControlBar = (LinearLayout) finder.castView(view, R.id.lower_bar, "field 'lowerControlBar'");
        view = (View) finder.findRequiredView(source, R.id.nav_left, "field 'navigationView'");
        target.navigationView = (NavigationView) finder.castView(view, R.id.nav_left, "field 'navigationView'");
        // btn_download (ImageView, btn_downloads) and button_download (FrameLayout, fab_download)
        // are separate from btnDownloads (button_downloads). Keep each id paired with its own
        // field.
        view = (View) finder.findRequiredView(source, R.id.btn_downloads, "field 'btn_download'");
        target.btn_download = (ImageView) finder.castView(view, R.id.btn_downloads, "field 'btn_download'");
        view = (View) finder.findRequiredView(source, R.id.fab_download, "field 'button_download'");
        target.button_download = (FrameLayout) finder.castView(view, R.id.fab_download, "field 'button_download'");
        view = (View) finder.findRequiredView(source, R.id.navigationViewRight, "field 'navigationViewRight'");
        target.navigationViewRight = (NavigationView) finder.castView(view, R.id.navigationViewRight, "field 'navigationViewRight'");
        view = (View) finder.findRequiredView(source, R.id.drawer, "field 'drawer'");
        target.drawer = (DrawerLayout) finder.castView(view, R.id.drawer, "field 'drawer'");
        // Field names and ids differ here: 'data' binds R.id.tabs, while 'tabs' binds
        // R.id.tabs_list.
        view = (View) finder.findRequiredView(source, R.id.tabs, "field 'data'");
        target.data = (RelativeLayout) finder.castView(view, R.id.tabs, "field 'data'");
        view = (View) finder.findRequiredView(source, R.id.downloads_layout, "field 'download_relative'");
        target.download_relative = (RelativeLayout) finder.castView(view, R.id.downloads_layout, "field 'download_relative'");
        view = (View) finder.findRequiredView(source, R.id.tabs_list, "field 'tabs'");
        target.tabs = (ListView) finder.castView(view, R.id.tabs_list, "field 'tabs'");
    }

    @Override
    public void unbind(T target) {
        // Every field bound above is cleared here. A field added to bind must also be nulled here,
        // or its view stays referenced after unbind.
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
        target.data = null;
        target.download_relative = null;
        target.tabs = null;
    }
}
