// Stand-in for the maker's database library, which can't be had: a connection's use.
package com.syratec.db.util;

public enum DBConnType {
    READ_CONN,
    WRITE_CONN,
}
