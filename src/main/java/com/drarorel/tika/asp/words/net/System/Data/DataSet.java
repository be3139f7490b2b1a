package com.drarorel.tika.asp.words.net.System.Data;

public class DataSet {
    public DataSet() {
    }
}
