/*
 * Plain data holder for one catalogue category with id, display name, picture and subtitle;
 * toString prints each value quoted.
 */
package app.api;

/**
 * 分类目录实体
 */
public final class Catalog {
    public String id;       // 分类 id
    public String name;     // 显示名
    public String pic;      // 图片
    public String subtitle; // 副标题

    @Override
    public String toString() {
        return "Catalog{"
                + "id='" + id + '\''
                + ", name='" + name + '\''
                + ", pic='" + pic + '\''
                + ", subtitle='" + subtitle + '\''
                + '}';
    }
}
