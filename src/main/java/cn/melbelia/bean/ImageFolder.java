package cn.melbelia.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of device images for the image chooser; built on the device, not parsed.
 */
public class ImageFolder {
    private String name;
    private int sort;
    private List<String> pictures = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void addImagePath(String path) {
        pictures.add(path);
    }

    public int getCount() {
        return pictures.size();
    }

    /**
     * The first path added, or null for an empty folder.
     */
    public String getFirstImagePath() {
        return pictures.isEmpty() ? null : pictures.get(0);
    }
}
