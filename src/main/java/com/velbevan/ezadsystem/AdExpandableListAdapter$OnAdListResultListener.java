package com.velbevan.ezadsystem;

import java.util.ArrayList;

public interface AdExpandableListAdapter$OnAdListResultListener {
public void onResult(ArrayList items, int position);
}
