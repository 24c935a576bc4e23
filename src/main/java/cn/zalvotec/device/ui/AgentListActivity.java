/*
 * Lets the user pick one agent from a list loaded once in onCreate. The reply's agents are kept in
 * mAgentList, and only their names go into the ArrayAdapter, in the same order. A tapped row's
 * position therefore indexes straight back into mAgentList. Picking sets RESULT_OK with the two
 * extras and closes the screen; leaving through the back control finishes without setting a
 * result.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.AgentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择代理商：列出登录代理商自己和它的下级，选中的以 AgentID、AgentName 返回
 */
public class AgentListActivity extends BaseActivity {
    /**
     * Runs parallel to the adapter's rows. Both are rebuilt together in onChanged, which keeps
     * their positions aligned.
     */
    private final List<AgentModel> mAgentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.agent_list);
        addListener(R.id.rl_return);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_agent_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AgentModel agent = mAgentList.get(position);
                setResult(RESULT_OK, new Intent().putExtra("AgentID", agent.AgentID).putExtra("AgentName", agent.AgentName));
                finish();
            }
        });
        // Shown before the query starts and dismissed at the first reply, including a reply whose
        // Data is null.
        mLoadingDialog.show();
        // Each screen gets its own repository, so this LiveData carries only this screen's query.
        // Observing with this activity ties delivery to its lifecycle.
        new DeviceRepository().getAgentList(mUser.UserId, mUser.AgentId).observe(this, new Observer<BaseModel<List<AgentModel>>>() {
            @Override
            public void onChanged(@Nullable BaseModel<List<AgentModel>> model) {
                mLoadingDialog.dismiss();
                // When Data is null, the list already on screen stays as it is.
                if (model.Data == null) return;
                // Clearing first makes a repeated delivery replace the list rather than append to
                // it.
                mAgentList.clear();
                mAgentList.addAll(model.Data);
                adapter.clear();
                for (AgentModel agent : mAgentList) {
                    adapter.add(agent.AgentName);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
