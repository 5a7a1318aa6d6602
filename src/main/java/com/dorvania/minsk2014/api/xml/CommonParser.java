/*
 * Contract for parsers that turn an XML pull stream into content provider operations.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public interface CommonParser {
    public ArrayList<ContentProviderOperation> parse(XmlPullParser xpp) throws Exception;
}
