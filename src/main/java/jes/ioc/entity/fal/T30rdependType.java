/*
 * Pairs a type definition string with SQL text, both stored and returned unchanged; the class
 * neither parses nor runs the SQL.
 */
package jes.ioc.entity.fal;

public class T30rdependType {
    private String typeDefine;

    private String theSql;

    public String getTypeDefine() {
        return typeDefine;
    }

    public void setTypeDefine(String typeDefine) {
        this.typeDefine = typeDefine;
    }

    public String getTheSql() {
        return theSql;
    }

    public void setTheSql(String theSql) {
        this.theSql = theSql;
    }
}
