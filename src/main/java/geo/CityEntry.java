/*
 * City record holding a name, alias, pinyin, province, flags and a keyword string. Identity
 * depends only on id: equals needs the exact same class and the same id, and hashCode is built
 * from id alone, so the two agree. Keywords are split lazily out of the '|' separated keyword
 * string and kept in a list.
 */
package geo;

import com.norsato.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市项。
 */
public class CityEntry {
    String name;
    String alias;
    String pinyin;
    String keyword;
    String province;
    boolean flagged;
    boolean visible;
    int id;

    // 关键字
    private List keywords = new ArrayList();

    static {
        // Creates a PinyinComparator and discards it.
        new PinyinComparator();
    }

    public String getAlias() {
        return alias;
    }

    public List getKeywords() {
        // A list that already holds keywords is returned without parsing again.
        if (!StringUtils.isEmpty(keywords)) {
            return keywords;
        }
        // keyword must be set before the first call.
        String str = keyword;
        for (; ; ) {
            // Each pass takes the text between the first '|' and the next one. e.g. "|a|b|" yields
            // "a", then continues on "|b|" and yields "b", then stops on "|" because no second '|'
            // follows. Text before the first '|' is never taken.
            int start = str.indexOf("|") + 1;
            int end = str.indexOf("|", start);
            if (end == -1) break;
            keywords.add(str.substring(start, end));
            str = str.substring(end);
        }
        return keywords;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (CityEntry.class != obj.getClass()) return false;
        CityEntry c = (CityEntry) obj;
        return id == c.id;
    }

    public int getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getProvince() {
        return province;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public int hashCode() {
        // e.g. id 5 gives 36; equal ids always give equal hashes.
        return 0x1f + id;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
