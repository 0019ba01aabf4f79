/*
 * Settings screen with two linked switches, one for WeChat auto login and one for syncing recent
 * messages. Both switches are restored from SettingsStore, and each change is saved and announced
 * with a WechatLoginEvent. The handlers couple the switches: turning auto login off also clears
 * sync, and turning sync on also checks auto login.
 */
package com.torlerio.adskip.fragment

import android.graphics.Color
import android.view.View
import org.greenrobot.eventbus.EventBus
import unnamed.BaseFragment
import unnamed.SettingsStore
import unnamed.WechatAutoLoginBinding
import unnamed.WechatLoginEvent

class WechatAutoLoginFragment : BaseFragment() {
    private var _binding: WechatAutoLoginBinding? = null

    // This property is only valid between createContentView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun createContentView(): View {
        _binding = WechatAutoLoginBinding.inflate(layoutInflater)
        initView()
        return binding.root
    }

    private fun initView() {
        binding.topBar.setTitle("微信自动登录")
        val back = binding.topBar.addLeftBackImageButton()
        back.setColorFilter(Color.BLACK)
        back.setOnClickListener { popBackStack() }

        binding.autoLoginSwitch.setChecked(SettingsStore.getInstance().getBoolean("enableWechatAutoLogin", false),
            false)

        binding.autoLoginSwitch.setOnCheckedChangeListener { isChecked: Boolean ->
            SettingsStore.getInstance().put("enableWechatAutoLogin", isChecked)
            EventBus.getDefault().post(WechatLoginEvent(isChecked, true))
            // Clears sync along with auto login, passing true as the second argument, unlike the
            // false used when restoring state.
            if (!isChecked) {
                binding.syncRecentMsgSwitch.setChecked(false, true)
            }
        }

        binding.syncRecentMsgSwitch.setChecked(SettingsStore.getInstance().getBoolean("enableSyncRecentMsg", false),
            false)

        binding.syncRecentMsgSwitch.setOnCheckedChangeListener { isChecked: Boolean ->
            SettingsStore.getInstance().put("enableSyncRecentMsg", isChecked)
            // Checks the auto login switch so sync is not shown as on while auto login is off.
            if (isChecked) {
                binding.autoLoginSwitch.setChecked(true, false)
            }
            // Auto login is read back from SettingsStore rather than from the switch, and
            // isChecked is passed as the third value.
            EventBus.getDefault().post(
                WechatLoginEvent(
                    SettingsStore.getInstance()
                        .getBoolean("enableWechatAutoLogin", false),
                    true, isChecked
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
