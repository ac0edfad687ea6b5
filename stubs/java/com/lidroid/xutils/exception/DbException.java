// Stand-in for the xUtils (lidroid) DbException.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }
}
