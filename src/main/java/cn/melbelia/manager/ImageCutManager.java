package cn.melbelia.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.melbelia.dialog.CropHintDialog;
import cn.melbelia.utils.FileUtils;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one picture for a screen: the CropHintDialog offers the camera or the image store. The
 * picture's local file path goes to CutResultListener.photoResult; the screen crops it itself if
 * it wants to. For the image store the screen may open its own chooser (goImageChooseUI returns
 * true); otherwise the system picker is used. The screen forwards onActivityResult here.
 */
public class ImageCutManager {

    public interface CutResultListener {
        /** A local file path of the picture taken or picked. */
        void photoResult(String filePath);

        /** True when the screen opened its own image chooser instead of the system picker. */
        boolean goImageChooseUI();
    }

    private static final int REQUEST_CAMERA = 0x1301;
    private static final int REQUEST_CAMERA_PERMISSION = 0x1302;

    private final Activity activity;
    private CutResultListener listener;
    private CropHintDialog dialog;
    private String cameraPath;

    public ImageCutManager(Activity activity) {
        this.activity = activity;
    }

    public void setCutResultListener(CutResultListener listener) {
        this.listener = listener;
    }

    public void showImageCutDialog() {
        if (dialog == null) {
            dialog = new CropHintDialog(activity);
        }
        dialog.show(new CropHintDialog.BtnListener() {
            @Override
            public void camera() {
                openCamera();
            }

            @Override
            public void imageStore() {
                if (listener != null && listener.goImageChooseUI()) {
                    return;
                }
                Crop.pickImage(activity);
            }
        });
    }

    private void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The user taps the camera again once the permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraPath = FileUtils.getSdCacheFilePath(FileUtils.THUMB, "camera_" + System.currentTimeMillis() + ".jpg");
        File file = new File(cameraPath);
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Handles the camera and picker results; any other request is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            if (cameraPath != null && new File(cameraPath).length() > 0) {
                listener.photoResult(cameraPath);
            }
        } else if (requestCode == Crop.REQUEST_PICK && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            if (path != null) {
                listener.photoResult(path);
            } else {
                Toast.makeText(activity, "读取图片失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** A picked picture is copied into the app's cache, so callers get a plain file path. */
    private String copyToCache(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = FileUtils.getSdCacheFilePath(FileUtils.THUMB, "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
