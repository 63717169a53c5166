package com.ixsatro.rectools.adapter;

/**
 * The adapter RootToolDialog keeps a field of: the root tools now come as a web page there, and
 * nothing calls on this class.
 */
public class RootToolGridViewAdapter {
}
