/*
 * Settings screen for hiding the skip tip and editing the skip message text. When the view is
 * built, initView loads both values from SettingsStore into the views. Each user change writes the
 * value back to SettingsStore and then posts an EventBus event so subscribers can react. The
 * message is edited in an input dialog, which checks the text before anything is saved.
 */
package com.torlerio.adskip.fragment

import android.graphics.Color
import android.text.InputType
import android.util.TypedValue
import android.view.View
import com.torlerio.adskip.R
import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import unnamed.AdSkipMessageChangedEvent
import unnamed.BaseFragment
import unnamed.HideAdSkipBinding
import unnamed.HideSkipTipChangedEvent
import unnamed.InputDialog
import unnamed.SettingsStore
import unnamed.ToastUtils

class HideAdSkipFragment : BaseFragment() {
    private var _binding: HideAdSkipBinding? = null

    // This property is only valid between createContentView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun createContentView(): View {
        _binding = HideAdSkipBinding.inflate(layoutInflater)
        initView()
        return binding.root
    }

    private fun initView() {
        binding.topBar.setTitle("隐藏跳过提示语")
        val back = binding.topBar.addLeftBackImageButton()
        back.setColorFilter(Color.BLACK)
        back.setOnClickListener { popBackStack() }

        // Falls back to the ad_skip string resource when no message is stored, so the label shows
        // the default text before the first edit.
        binding.skipMessageText.text = SettingsStore.getInstance().getString(
            "ad_skip_message",
            resources.getString(R.string.ad_skip)
        )

        binding.hideSkipTipSwitch.setChecked(
            SettingsStore.getInstance().getBoolean("hideSkipTip", false),
            false
        )

        // Saves the flag and then posts it inside HideSkipTipChangedEvent, so subscribers get the
        // new value without reading the store.
        binding.hideSkipTipSwitch.setOnCheckedChangeListener { isChecked: Boolean ->
            SettingsStore.getInstance().put("hideSkipTip", isChecked)
            EventBus.getDefault().post(HideSkipTipChangedEvent(isChecked))
        }

        binding.skipMessageItem.setOnClickListener {
            val inputDialogBuilder = InputDialog.InputDialogBuilder(activity)
            // Read with no default here, so a missing or blank stored message is swapped for the
            // resource text on the next line.
            val defaultText = SettingsStore.getInstance().getString("ad_skip_message")
            val inputDialog = inputDialogBuilder
                .setTitle("")
                .setDefaultText(if (StringUtils.isBlank(defaultText)) resources.getString(R.string.ad_skip) else defaultText)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(
                    "取消"
                ) { dialog, _ -> dialog.dismiss() }
                .addAction(
                    "确定"
                ) { dialog, _ ->
                    val text = inputDialogBuilder.editText.text
                    // A blank entry such as three spaces triggers a warning, and the dialog stays
                    // open because dismiss runs only in the success branch.
                    if (text == null || StringUtils.isBlank(text)) {
                        ToastUtils.warning(requireContext(), "跳过提示语不能为空").show()
                    } else if (text.length > 12) {
                        ToastUtils.warning(requireContext(), "跳过提示语不能超过12个字符").show()
                    } else {
                        ToastUtils.success(requireContext(), "设置跳过提示语成功").show()
                        // AdSkipMessageChangedEvent carries no payload, so subscribers must read
                        // the new text from SettingsStore, which is why the put comes before the
                        // post.
                        SettingsStore.getInstance().put("ad_skip_message", text.toString())
                        EventBus.getDefault().post(AdSkipMessageChangedEvent())
                        binding.skipMessageText.text = text
                        dialog.dismiss()
                    }
                }
                .create(R.style.Dialog)

            // The builder's editText is still reachable after create, so its text size is set here
            // before the dialog is shown.
            inputDialogBuilder.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            inputDialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; any binding access after this point throws through the !! in
        // the getter.
        _binding = null
    }
}
