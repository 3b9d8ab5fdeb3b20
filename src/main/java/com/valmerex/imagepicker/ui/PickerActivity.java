package com.valmerex.imagepicker.ui;

import androidx.appcompat.app.AppCompatActivity;

public class PickerActivity extends AppCompatActivity {
}
