/*
 * Tests the wallpaper screens. The list page shows a section's wallpapers newest first. The detail
 * shows text, author and picture; saving writes a file named from the image URL's hash and raises
 * the download count in the served data. The large picture can be opened from the detail or from a
 * bare URL and saved. A GIF must be fetched off the main thread. A reply sent through
 * ReplyActivity shows on the detail, and a deleted wallpaper shows the server's message. A camera
 * photo is uploaded by its media-store file path. Login ids live in AppConfig statics, so the
 * tests that set them clear them again.
 */
package com.android.comicsisland.activity.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.LargeWallpaperActivity;
import com.android.comicsisland.activity.PhotoUploader;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ReplyActivity;
import com.android.comicsisland.activity.WallPaperActivity;
import com.android.comicsisland.activity.WallpaperDetailActivity;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.common.HashUtils;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import stubserver.Data;

/** Wallpapers: the section's list, one wallpaper's detail, saving it, one that is gone, and uploading a photo. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest extends CoreServerTest {

    @Test
    public void theListShowsTheSectionsWallpapersNewestFirst() throws Exception {
        WallPaperActivity wallpapers = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
        ViewPager pager = (ViewPager) wallpapers.findViewById(R.id.viewPager);
        // The pager is expected to open on its first page.
        assertEquals(0, pager.getCurrentItem());
        // The list is read through the activity's viewPager field as its first child.
        final ListView list = (ListView) wallpapers.viewPager.getChildAt(0);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("海边的夏天", list.getAdapter().getItem(0));
        // Two items, with "海边的夏天" before "夜空", fix the newest-first order.
        assertEquals("夜空", list.getAdapter().getItem(1));
    }

    @Test
    public void detailShowsTheWallpaperAndSaveWritesItAndCountsTheDownload() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class).putExtra("id", "851");
        final WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        final TextView content = (TextView) detail.findViewById(R.id.content);
        assertTrue(waitFor(() -> "新画的壁纸，欢迎下载。".equals(content.getText().toString())));
        assertEquals("画师二号", ((TextView) detail.findViewById(R.id.userName)).getText().toString());

        final ImageView picture = (ImageView) detail.findViewById(R.id.lagreImage);
        // Save is clicked only once the image view holds a decoded bitmap.
        assertTrue(waitFor(() -> picture.getDrawable() instanceof BitmapDrawable));
        detail.findViewById(R.id.btnSave).performClick();
        // The expected file is saveimage under external storage, named with the MD5 of the image
        // URL plus .jpg.
        File saved = new File(Environment.getExternalStorageDirectory() + "/manhuadao/saveimage/"
                + HashUtils.md5("http://img.example/img/cover1.png") + ".jpg");
        // This save completes asynchronously, so the test waits for the file.
        assertTrue(waitFor(() -> saved.isFile()));
        assertEquals(detail.getString(R.string.save_to_photo), ShadowToast.getTextOfLatestToast());
        // The download count for wallpaper 851 in the served data must become "6" once the save is
        // reported.
        assertTrue(waitFor(() -> "6".equals(Data.text(Data.get().find("extras_wallpapers", "id", "851"), "downloadnum"))));
    }

    @Test
    public void theLargePictureOpensFromTheDetailAndIsSavedFromThere() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class).putExtra("id", "852");
        final WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        final TextView content = (TextView) detail.findViewById(R.id.content);
        assertTrue(waitFor(() -> "手机壁纸。".equals(content.getText().toString())));
        // Tapping the picture on the detail opens the large view.
        detail.findViewById(R.id.lagreImage).performClick();
        Intent large = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(LargeWallpaperActivity.class.getName(), large.getComponent().getClassName());

        LargeWallpaperActivity picture = Robolectric.buildActivity(LargeWallpaperActivity.class, large).setup().get();
        // The large view's title is expected to be wallpaper 852's name.
        assertEquals("夜空", ((TextView) picture.findViewById(R.id.title)).getText().toString());
        final ImageView image = (ImageView) picture.findViewById(R.id.imageView);
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        picture.findViewById(R.id.btnSave).performClick();
        // Here the file name comes from HashUtils.hash rather than md5, and the file must exist as
        // soon as the click returns.
        File saved = new File(Environment.getExternalStorageDirectory() + "/manhuadao/saveimage/"
                + HashUtils.hash("http://img.example/img/cover2.png") + ".jpg");
        assertTrue(saved.isFile());
        assertEquals(picture.getString(R.string.save_to_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLargePictureOpenedByItsUrlAloneIsSaved() throws Exception {
        // With only a "url" extra, the large view loads and saves that image without any wallpaper
        // record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LargeWallpaperActivity.class).putExtra("url", "http://img.example/img/cover1.png");
        LargeWallpaperActivity picture = Robolectric.buildActivity(LargeWallpaperActivity.class, intent).setup().get();
        final ImageView image = (ImageView) picture.findViewById(R.id.imageView);
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        picture.findViewById(R.id.btnSave).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/manhuadao/saveimage/"
                + HashUtils.hash("http://img.example/img/cover1.png") + ".jpg").isFile());
        assertEquals(picture.getString(R.string.save_to_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGifBigPictureIsFetchedOffTheMainThreadAndAnimates() throws Exception {
        // as on a device, a request made on the main thread is refused
        final ProxySelector proxies = ProxySelector.getDefault();
        // Replaces the JVM-wide default proxy selector. A connection opened on the main looper's
        // thread throws NetworkOnMainThreadException, and every other thread is delegated to the
        // saved selector.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new NetworkOnMainThreadException();
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // Connection failures are passed straight to the saved selector.
                proxies.connectFailed(uri, address, e);
            }
        });
        try {
            DiscussBookListBean bean = new DiscussBookListBean();
            // The picture comes in a DiscussBookListBean whose only PicUrlBean holds the GIF's
            // URL.
            bean.picurls = Collections.singletonList(new PicUrlBean(null, "http://img.example/img/anim.gif"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LargeWallpaperActivity.class).putExtra("DiscussBookListBean", bean);
            LargeWallpaperActivity picture = Robolectric.buildActivity(LargeWallpaperActivity.class, intent).setup().get();
            final GifImageView gif = (GifImageView) picture.findViewById(R.id.image_gif);
            // A drawable can only appear if the GIF was downloaded on a thread other than the main
            // one.
            assertTrue(waitFor(() -> gif.getDrawable() != null));
            gif.release();
        } finally {
            // Restored in finally, so a failed assertion cannot leave the throwing selector in
            // place for later tests.
            ProxySelector.setDefault(proxies);
        }
    }

    @Test
    public void aReplyToAWallpaperShowsOnItsPage() throws Exception {
        // A uid is set so the reply flow proceeds as a logged-in user; it is cleared once the
        // reply is sent.
        AppConfig.userInfo.uid = "1001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class).putExtra("id", "851");
        final WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        final ListView replies = (ListView) detail.findViewById(R.id.listView);
        assertTrue(waitFor(() -> replies.getAdapter().getCount() == 2)); // the header and the one reply
        detail.findViewById(R.id.btnReply).performClick();
        Intent started = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        // The reply screen is built from the exact intent the detail started.
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, started).setup().get();
        ((EditText) reply.findViewById(R.id.input)).setText("想要高清版");
        reply.findViewById(R.id.send).performClick();
        AppConfig.userInfo.uid = null;
        assertTrue(waitFor(() -> replies.getAdapter().getCount() == 3)); // newest first
        // Item 0 is the header, and replies are newest first, so the just-sent reply is item 1.
        assertEquals("想要高清版", ((DiscussReplyBean) replies.getAdapter().getItem(1)).content);
    }

    @Test
    public void aDeletedWallpaperShowsTheServersMessage() throws Exception {
        // Id 899 is expected to fail with the server's message shown as a toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class).putExtra("id", "899");
        Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> "该壁纸已被删除".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedFromItsFile() throws Exception {
        // a camera photo as the upload choice hands it on: inserted into the media store, by the address it gave
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "temp.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert returns a content URI for the new row, which is what the uploader receives as
        // its data.
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent caption = new Intent(RuntimeEnvironment.getApplication(), PhotoUploader.class).setData(photo)
                .putExtra("from", "camera").putExtra("communityid", "5");
        // The uid is set only while the uploader is built, which is when it reads the login state.
        AppConfig.UserInfo2.uid = "1001";
        PhotoUploader uploader = Robolectric.buildActivity(PhotoUploader.class, caption).setup().get();
        AppConfig.UserInfo2.uid = null;
        // The right-hand button starts the upload service rather than an activity.
        uploader.findViewById(R.id.btnRight).performClick();
        Intent upload = shadowOf(uploader).getNextStartedService();
        Cursor stored = resolver.query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        stored.moveToFirst();
        // The DATA column holds the file path the media store recorded. The service's imagelist
        // must be exactly that path, so the uploader turns the content URI into its file.
        assertEquals(Collections.singletonList(stored.getString(0)), upload.getBundleExtra("content").getStringArrayList("imagelist"));
        stored.close();
    }
}
