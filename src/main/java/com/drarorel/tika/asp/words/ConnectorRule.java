package com.drarorel.tika.asp.words;

final class ConnectorRule {
    int left, top;
    int right;
    int bottom;
    String name;
    String value;
    
    /**
     * All coordinates start at zero; name and value start null.
     */
    ConnectorRule() {
    	left=0;
    	top=0;
    }

    ConnectorRule(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
