/*
 * Lists installed apps so the user can pick one and launch it in a way that keeps it off the
 * recent-tasks screen. allPackage fills the list with rows of the form "label:\npackage", and a
 * row tap copies the package part into textBox. start then reads textBox, so it depends on that
 * text holding a package name. hideSystemApp swaps the list between user apps only and all apps,
 * using button2's label as the current mode.
 */
package com.peltara.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The list starts without system apps, and hideSystemApp reads button2's label to decide
        // the next mode, so this call and the label are expected to agree.
        allPackage(false);
        final ListView listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are built as "label:\npackage", so split(":\n") yields [label, package].
                // For example, "Clock:\ncom.example.clock" toasts "Clock" and puts
                // "com.example.clock" in textBox. A label that itself contains ":\n" would shift
                // the parts.
                Toast.makeText(getApplication(),"已选择"+ ((TextView)view).getText().toString().split(":\n")[0],Toast.LENGTH_SHORT).show();
                ((TextView)findViewById(R.id.textBox)).setText(((TextView)view).getText().toString().split(":\n")[1]);
            }
        });
    }

    public void start(View view) {
        if (!((TextView)findViewById(R.id.textBox)).getText().toString().equals("")) {
            // textBox holds the package name picked from the list, or typed by the user.
            Intent intent = getPackageManager().getLaunchIntentForPackage(((TextView)findViewById(R.id.textBox)).getText().toString());
            // unknown packages or packages without a launcher activity have no launch intent
            if (intent == null) {
                return;
            }
            // EXCLUDE_FROM_RECENTS keeps the launched task off the recents screen, and NEW_TASK
            // lets it start in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(getApplication(),"应用程序的包名不能为空",Toast.LENGTH_SHORT).show();
        }
    }

    public void hideSystemApp(View view) {
        // The button text doubles as the toggle state. Its label names the action the next press
        // performs, then flips.
        if(((Button)findViewById(R.id.button2)).getText().toString().equals("显示系统程序")) {
            allPackage(true);
            ((Button)findViewById(R.id.button2)).setText("隐藏系统程序");
        } else {
            allPackage(false);
            ((Button)findViewById(R.id.button2)).setText("显示系统程序");
        }
    }

    private void allPackage(boolean showsystemApp) {
        // With flags 0 only basic info is returned. Each package is looked up again by name below,
        // and any exception from those lookups drops just that package.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        List<String> list=new ArrayList<String>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packName = packages.get(i).packageName;
                try {
                    // When showsystemApp is true, system apps take this branch and non-system apps
                    // the next, so every package is listed. When it is false, only non-system apps
                    // are added.
                    if (isSystemApp(getPackageManager().getPackageInfo(packName,0)) && showsystemApp) {
                        list.add(getPackageManager().getPackageInfo(packName,0).applicationInfo.loadLabel(getPackageManager()).toString()+":\n"+packName);
                    } else if (!isSystemApp(getPackageManager().getPackageInfo(packName,0))){
                        list.add(getPackageManager().getPackageInfo(packName,0).applicationInfo.loadLabel(getPackageManager()).toString()+":\n"+packName);
                    }
                } catch (Exception e) {
                    // packages that cannot be queried are left out of the list
                }
            }
            // A fresh adapter replaces the old one on each call, so toggling rebuilds the whole
            // list.
            ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,list);
            ListView listView = findViewById(R.id.listView);
            listView.setAdapter(adapter);
        }
    }

    public boolean isSystemApp(PackageInfo pInfo) {
        // Tests the FLAG_SYSTEM bit of the app's flags.
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public void information(View view) {
        // Shows an about dialog whose only button opens a web page through an ACTION_VIEW intent.
        new AlertDialog.Builder(MainActivity.this).setTitle("关于")
                .setMessage("隐藏任务后台，作者：Sample Works by user0001，酷安主页：www.appdev.example/u/000000\n" +
                        "\n" +
                        "本软件能隐藏指定应用程序的最近任务后台界面,先关闭要隐藏的应用程序之后再在本软件中打开才有效。\n" +
                        "\n注意：由于某些不明原因，Android 9.0及以上的系统隐藏某个APP的最近任务再打开其他的APP之后，被隐藏的APP会重新启动，但该APP启动的服务（Service）不受影响；\n"+
                        "Android 9.0以下的系统则完全不受影响，可正常使用。")
                .setPositiveButton("访问作者主页", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri uri=Uri.parse("https://www.appdev.example/u/000000");
                        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
