/*
 * Plain public-field holder with an index, an int image value, a title and a description; the
 * constructor takes image second, before title.
 */
package cn.norlevel.entity;

public class HomeItem {
    public int idx;
    public String des;
    public int image;
    public String title;

    public HomeItem(int idx,int image, String title,String des) {
        super();
        this.idx = idx;
        this.image = image;
        this.title= title;
        this.des=des;
    }

}
