/*
 * Renders a chat script as RecyclerView rows, where each WechatContentModel's type selects the
 * layout: 0 a left bubble, 1 a right bubble, 2 an aside line, -1 a spacer, and anything else falls
 * back to a left bubble. All styling is read from the static WechatView.wechatModel rather than
 * from the item. Tapping a bubble or aside opens a choose popup whose integer result leads to
 * insert, edit, role change, delete or convert-to-aside. These edits change
 * WechatView.wechatModel.getList() and post a WechatChangeEvent on EventBus. Counting and binding
 * read the list given to the constructor, so positions only line up when both are the same list.
 * Avatar bitmaps are shared through ResourceHelper.avatarBitmaps.
 */
package com.lanmelia.autozhtoword.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.ChatView;
import com.lanmelia.autozhtoword.view.RoundImageView;
import com.lanmelia.autozhtoword.view.WechatView;
import com.lanmelia.autozhtoword.view.dialog.ChangeUserInfoDialog;
import com.lanmelia.autozhtoword.view.dialog.WechatChoosePopup;
import com.lanmelia.autozhtoword.view.dialog.WechatInsertPopup;
import com.lanmelia.autozhtoword.view.dialog.WechatInsertTxtDialog;
import com.lanmelia.autozhtoword.view.dialog.WechatModeDialog;
import com.lanmelia.autozhtoword.view.dialog.WechatRoleDialog;
import com.lanmelia.autozhtoword.view.dialog.WechatVoiceDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WechatChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<WechatContentModel> wechatContentModels;
    private final BaseActivity baseActivity;

    /**
     * Held so closeChoosePopup can dismiss it; showChooseDialog closes any previous one first, so
     * at most one is tracked.
     */
    public WechatChoosePopup chooseDialog;
    /**
     * Tracked the same way as chooseDialog, through closeInsertPopup.
     */
    private WechatInsertPopup insertPopup;

    /**
     * The list is kept by reference; addMessage and clear modify it directly.
     */
    public WechatChatAdapter(BaseActivity baseActivity, List<WechatContentModel> wechatContentModels) {
        this.baseActivity = baseActivity;
        this.wechatContentModels = wechatContentModels;
    }

    @Override
    public int getItemCount() {
        return wechatContentModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The content type doubles as the RecyclerView view type, so changing a model's type (as
        // CHANGE_ASIDE does) switches its layout on the next rebind.
        return wechatContentModels.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WechatContentModel wechatContentModel = wechatContentModels.get(position);
        // Listeners capture the bind-time position. Every path here that shifts positions either
        // rebinds everything with notifyDataSetChanged or appends at the end, so captured
        // positions stay valid. Bubbles open the popup with type 1 and asides with type 2; spacer
        // rows get no listener.
        if (holder instanceof WechatChatTxtViewHolder) {
            WechatChatTxtViewHolder viewHolder = (WechatChatTxtViewHolder) holder;
            setContentStyle(viewHolder, wechatContentModel);
            viewHolder.chat_view.setOnClickListener(v -> showChooseDialog(holder.itemView, position, 1));
        } else if (holder instanceof WechatChatAsideViewHolder) {
            WechatChatAsideViewHolder viewHolder = (WechatChatAsideViewHolder) holder;
            setAsideStyle(viewHolder, wechatContentModel);
            viewHolder.tvAside.setOnClickListener(v -> showChooseDialog(holder.itemView, position, 2));
        } else if (holder instanceof WechatChatSpaceViewHolder) {
            WechatChatSpaceViewHolder viewHolder = (WechatChatSpaceViewHolder) holder;
            setSpaceStyle(viewHolder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Left and right bubbles share WechatChatTxtViewHolder and differ only in the inflated
        // layout; setContentStyle tells them apart again by the model's type.
        if (viewType == 0) {
            return new WechatChatTxtViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wechat_txt_left_adapter, parent, false));
        } else if (viewType == 1) {
            return new WechatChatTxtViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wechat_txt_right_adapter, parent, false));
        } else if (viewType == 2) {
            return new WechatChatAsideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wechat_aside_adapter, parent, false));
        } else if (viewType == -1) {
            return new WechatChatSpaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wechat_space_adapter, parent, false));
        } else {
            return new WechatChatTxtViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wechat_txt_left_adapter, parent, false));
        }
    }

    /**
     * Sets the spacer's height from the start scroll style: style 1 uses about half the list
     * height and style 2 nearly all of it. Each then subtracts an estimate of one right bubble and
     * of the spacing beyond 10. Any other style gives 0.
     */
    private void setSpaceStyle(WechatChatSpaceViewHolder viewHolder) {
        ViewGroup.LayoutParams layoutParams = viewHolder.view_space.getLayoutParams();

        if (WechatView.wechatModel.getStartScrollStyle() == 1) {
            // For example, with RECYCLERVIEW_HEIGHT 2000, dip2px(textSize + 50) = 198 and
            // dip2px(spacing - 10) = 30, style 1 gives 1000 - 99 - 30 = 871. Style 2 gives 2000 -
            // 198 - 30 = 1772. The /2 is integer division.
            layoutParams.height = (WechatView.RECYCLERVIEW_HEIGHT / 2) - (DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getRightTextSize() + 50)/2) - DeviceUtil.dip2px(baseActivity, (WechatView.wechatModel.getItemVerticalSpace() - 10));
        } else if (WechatView.wechatModel.getStartScrollStyle() == 2) {
            layoutParams.height = WechatView.RECYCLERVIEW_HEIGHT - DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getRightTextSize() + 50) - DeviceUtil.dip2px(baseActivity, (WechatView.wechatModel.getItemVerticalSpace() - 10));
        } else {
            layoutParams.height = 0;
        }

        viewHolder.view_space.setLayoutParams(layoutParams);
    }

    /**
     * Aside rows reuse the aside settings from the shared model; the voice button shows only when
     * the voice view is enabled and the export mode is MODE_VOICE_TYPE.
     */
    private void setAsideStyle(WechatChatAsideViewHolder viewHolder, WechatContentModel wechatContentModel) {
        PartTextHelper.getInstance().setPartTextView(viewHolder.tvAside, wechatContentModel.getContent());
        viewHolder.tvAside.setTextSize(WechatView.wechatModel.getAsideTextSize());

        // If reading the colour throws, the text keeps the colour the recycled view last had.
        try {
            viewHolder.tvAside.setTextColor(WechatView.wechatModel.getAsideTextColorNew());
        } catch (Exception ignored) {
        }

        // setLetterSpacing takes ems, so a stored value of 4 becomes 0.2em. The line spacing adds
        // dip2px of the setting as extra pixels, with a multiplier of 1.
        viewHolder.tvAside.setLetterSpacing(WechatView.wechatModel.getAsideLetterSpace() / 20f);
        viewHolder.tvAside.setLineSpacing(DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getAsideLineSpace()), 1f);
        viewHolder.tvAside.setBackgroundColor(WechatView.wechatModel.getAsideTextBgNew());

        viewHolder.tv_voice.setVisibility(WechatView.isShowVoiceView && WechatView.wechatModel.getExportModeStyle() == WechatModeDialog.MODE_VOICE_TYPE ? View.VISIBLE : View.GONE);

        DeviceUtil.setTextFont(baseActivity, viewHolder.tvAside, WechatView.wechatModel.getAsideTextFont());

        viewHolder.tv_voice.setOnClickListener(v -> WechatVoiceDialog.newInstance(wechatContentModel).show(baseActivity.getSupportFragmentManager(), "showVoiceDialog"));
    }

    /**
     * Styles a bubble row from the shared model. It also builds a fresh RoleModel describing the
     * row's speaker, which the avatar click later passes to ChangeUserInfoDialog. With no shared
     * model, only the text is set.
     */
    private void setContentStyle(WechatChatTxtViewHolder viewHolder, WechatContentModel wechatContentModel) {
        PartTextHelper.getInstance().setPartTextView(viewHolder.content, wechatContentModel.getContent());
        if (null != WechatView.wechatModel) {

            viewHolder.chat_view.setConnerRadius(WechatView.wechatModel.getPopupRoundSize());

            final WechatContentCacheModel.RoleModel roleModel = new WechatContentCacheModel.RoleModel();

            // Type 1 is the right-hand speaker; its role comes straight from the right-side
            // settings with no role lookup.
            if (wechatContentModel.getType() == 1) {

                roleModel.setType(1);
                roleModel.setAvatar(WechatView.wechatModel.getRightAvatar());
                roleModel.setNickName(WechatView.wechatModel.getRightNickName());

                // If the stored colour cannot be read, a fixed colour resource is used instead.
                try {
                    viewHolder.chat_view.setBgColor(WechatView.wechatModel.getRightTextBgNew());
                } catch (Exception ignored) {
                    viewHolder.chat_view.setBgColor(ContextCompat.getColor(baseActivity, R.color.color_B1E880));
                }

                viewHolder.content.setTextSize(WechatView.wechatModel.getRightTextSize());

                try {
                    viewHolder.content.setTextColor(WechatView.wechatModel.getRightTextColorNew());
                } catch (Exception ignored) {
                }

                DeviceUtil.setTextFont(baseActivity, viewHolder.content, WechatView.wechatModel.getRightTextFont());

                viewHolder.content.setLetterSpacing(WechatView.wechatModel.getRightLetterSpace() / 20f);
                viewHolder.content.setLineSpacing(DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getRightLineSpace()), 1f);

                viewHolder.tv_user.setVisibility(WechatView.wechatModel.isShowRightNickName() ? View.VISIBLE : View.GONE);

                DeviceUtil.setTextFont(baseActivity, viewHolder.tv_user, WechatView.wechatModel.getRightTextFont());

                viewHolder.tv_user.setText(WechatView.wechatModel.getRightNickName());
                setAvatar(viewHolder, roleModel);

                // The top margin comes from the vertical item spacing and the right margin from
                // the horizontal spacing. The left and bottom margins take the avatar's current
                // left and bottom coordinates.
                viewHolder.layoutParams.setMargins(viewHolder.avatar.getLeft(), DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getItemVerticalSpace()), DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getItemHorizontalSpace()), viewHolder.avatar.getBottom());

            } else {
                try {
                    viewHolder.chat_view.setBgColor(WechatView.wechatModel.getLeftTextBgNew());
                } catch (Exception ignored) {
                    // The fallback depends on the dark setting.
                    viewHolder.chat_view.setBgColor(ContextCompat.getColor(baseActivity, WechatView.wechatModel.isDark() ? R.color.color_343434 : R.color.white));
                }

                viewHolder.content.setTextSize(WechatView.wechatModel.getLeftTextSize());
                try {
                    viewHolder.content.setTextColor(WechatView.wechatModel.getLeftTextColorNew());
                } catch (Exception ignored) {
                }

                DeviceUtil.setTextFont(baseActivity, viewHolder.content, WechatView.wechatModel.getLeftTextFont());

                viewHolder.content.setLetterSpacing(WechatView.wechatModel.getLeftLetterSpace() / 20f);
                viewHolder.content.setLineSpacing(DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getLeftLineSpace()), 1f);

                viewHolder.tv_user.setVisibility(WechatView.wechatModel.isShowLeftNickName() ? View.VISIBLE : View.GONE);

                // A leftRoleType of 0 means the default left speaker. Any other value is looked up
                // in getRoleModels by leftRoleType, and the first match supplies the name and
                // avatar.
                if (wechatContentModel.getLeftRoleType() != 0) {
                    boolean isHit = false;

                    int i;
                    for (i = 0; i < WechatView.wechatModel.getRoleModels().size(); i++) {
                        if (wechatContentModel.getLeftRoleType() == WechatView.wechatModel.getRoleModels().get(i).getLeftRoleType()) {
                            roleModel.setType(0);
                            roleModel.setAvatar(WechatView.wechatModel.getRoleModels().get(i).getAvatar());
                            roleModel.setNickName(WechatView.wechatModel.getRoleModels().get(i).getNickName());
                            roleModel.setLeftRoleType(WechatView.wechatModel.getRoleModels().get(i).getLeftRoleType());

                            viewHolder.tv_user.setText(WechatView.wechatModel.getRoleModels().get(i).getNickName());
                            setAvatar(viewHolder, roleModel);
                            isHit = true;
                            break;
                        }
                    }

                    // If no role matches, the default left name and avatar are used, and
                    // roleModel's leftRoleType is left as constructed, so its avatar cache key is
                    // that of the default left speaker.
                    if (!isHit) {
                        viewHolder.tv_user.setText(WechatView.wechatModel.getLeftNickName());
                        roleModel.setType(0);
                        roleModel.setAvatar(WechatView.wechatModel.getLeftAvatar());
                        roleModel.setNickName(WechatView.wechatModel.getLeftNickName());
                        setAvatar(viewHolder, roleModel);
                    }
                } else {
                    roleModel.setType(0);
                    roleModel.setAvatar(WechatView.wechatModel.getLeftAvatar());
                    roleModel.setNickName(WechatView.wechatModel.getLeftNickName());

                    viewHolder.tv_user.setText(WechatView.wechatModel.getLeftNickName());
                    setAvatar(viewHolder, roleModel);
                }

                DeviceUtil.setTextFont(baseActivity, viewHolder.tv_user, WechatView.wechatModel.getLeftTextFont());

                // This mirrors the right-hand case: the left margin comes from the horizontal
                // spacing, while the right and bottom margins take the avatar's current
                // coordinates.
                viewHolder.layoutParams.setMargins(DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getItemHorizontalSpace()), DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getItemVerticalSpace()), viewHolder.avatar.getRight(), viewHolder.avatar.getBottom());
            }

            // The holder's cached params are changed and set again on each bind, so every margin
            // above must be assigned each time for recycled rows.
            viewHolder.avatar.setLayoutParams(viewHolder.layoutParams);
            viewHolder.tv_user.setTextSize(WechatView.wechatModel.getRoleTextSize());

            try {
                viewHolder.tv_user.setTextColor(WechatView.wechatModel.getRoleTextColorNew());
            } catch (Exception ignored) {
            }

            DeviceUtil.setTextFont(baseActivity, viewHolder.tv_user, WechatView.wechatModel.getRoleTextFont());

            viewHolder.tv_voice.setVisibility(WechatView.isShowVoiceView && WechatView.wechatModel.getExportModeStyle() == WechatModeDialog.MODE_VOICE_TYPE ? View.VISIBLE : View.GONE);

            ViewGroup.LayoutParams layoutParams = viewHolder.avatar.getLayoutParams();

            // An avatar size of 0 becomes a 1px square rather than dip2px(0); height always copies
            // width to keep it square.
            if (WechatView.wechatModel.getAvatarSize() == 0) {
                layoutParams.width = 1;
            } else {
                layoutParams.width = DeviceUtil.dip2px(baseActivity, WechatView.wechatModel.getAvatarSize());
            }
            layoutParams.height = layoutParams.width;

            viewHolder.avatar.setLayoutParams(layoutParams);
            // Round avatars get radius 500; others get 4.
            viewHolder.avatar.setRadius(WechatView.wechatModel.isAvatarRound() ? 500f : 4f);

            viewHolder.tv_user.setBackgroundColor(WechatView.wechatModel.getRoleTextBgNew());

            // On a result, the dialog's edits to this row's role are shown by rebinding every row,
            // and the event is posted for other listeners.
            viewHolder.avatar.setOnClickListener(v -> new ChangeUserInfoDialog(baseActivity, roleModel, result -> {
                notifyDataSetChanged();
                EventBus.getDefault().post(new WechatChangeEvent());
            }));

            viewHolder.tv_voice.setOnClickListener(v -> WechatVoiceDialog.newInstance(wechatContentModel).show(baseActivity.getSupportFragmentManager(), "showVoiceDialog"));
        }
    }

    /**
     * Resolves the avatar through a cache keyed by type and left role type. For example, the right
     * speaker is "1_0" and left role 3 is "0_3". A cached bitmap is used even if the avatar path
     * has since changed, until that entry is replaced. An empty path, or a path WordHelper cannot
     * open, shows the side's default drawable. Nothing is cached in those cases, so the path is
     * retried on the next bind.
     */
    private void setAvatar(WechatChatTxtViewHolder viewHolder, WechatContentCacheModel.RoleModel roleModel) {
        String kk = roleModel.getType() + "_" + roleModel.getLeftRoleType();

        Bitmap bitmap = ResourceHelper.avatarBitmaps.get(kk);

        final int defPhotoId = roleModel.getType() == 1 ? R.drawable.icon_chat_default_photo_right : R.drawable.icon_chat_default_photo_left;

        if (null != bitmap) {
            viewHolder.avatar.setImageBitmap(bitmap);
        } else {
            if (TextUtils.isEmpty(roleModel.getAvatar())) {
                try {
                    viewHolder.avatar.setImageResource(defPhotoId);
                } catch (Exception ignored) {
                }
            } else {
                bitmap = WordHelper.openImage(baseActivity, roleModel.getAvatar());

                if (null != bitmap) {
                    viewHolder.avatar.setImageBitmap(bitmap);
                    ResourceHelper.avatarBitmaps.put(kk, bitmap);
                } else {
                    try {
                        viewHolder.avatar.setImageResource(defPhotoId);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Reads the row from WechatView.wechatModel.getList() by position and, after closing any open
     * popup, shows the choose popup. Only Integer results act.
     */
    private void showChooseDialog(View itemView, int position, int type) {
        closeChoosePopup();

        final WechatContentModel wechatContentModel = WechatView.wechatModel.getList().get(position);

        chooseDialog = new WechatChoosePopup(baseActivity, itemView, wechatContentModel, type, result -> {

            if (result instanceof Integer) {
                int dialogType = (int) result;

                if (dialogType == WechatChoosePopup.INSERT_TOP || dialogType == WechatChoosePopup.INSERT_BOTTOM) {
                    showInsertDialog(itemView, position, dialogType);
                } else if (dialogType == WechatChoosePopup.EDIT_TXT) {
                    showEditTxtDialog(wechatContentModel);
                } else if (dialogType == WechatChoosePopup.CHANGE_ROLE) {
                    // Copies the chosen role's type and leftRoleType onto the row and only posts
                    // the event; no notify call is made here.
                    new WechatRoleDialog(baseActivity, t -> {
                        WechatContentCacheModel.RoleModel roleModel = (WechatContentCacheModel.RoleModel) t;
                        wechatContentModel.setType(roleModel.getType());
                        wechatContentModel.setLeftRoleType(roleModel.getLeftRoleType());
                        EventBus.getDefault().post(new WechatChangeEvent());
                    });
                } else if (dialogType == WechatChoosePopup.DELETE_CONTENT) {
                    showDeleteDialog(position);
                } else if (dialogType == WechatChoosePopup.CHANGE_ASIDE) {
                    // Type 2 makes getItemViewType return the aside layout once the row is
                    // rebound.
                    wechatContentModel.setType(2);
                    EventBus.getDefault().post(new WechatChangeEvent());
                }
            }
        });
    }

    public void closeChoosePopup() {
        if (null != chooseDialog) {
            if (chooseDialog.isShowing()) chooseDialog.dismiss();
            chooseDialog = null;
        }
    }

    /**
     * Removes the row at once, with no confirmation step, then rebinds all rows so later positions
     * shift down by one.
     */
    private void showDeleteDialog(int position) {
        WechatView.wechatModel.getList().remove(position);
        notifyDataSetChanged();
        EventBus.getDefault().post(new WechatChangeEvent());
    }

    public void closeInsertPopup() {
        if (null != insertPopup) {
            if (insertPopup.isShowing()) insertPopup.dismiss();
            insertPopup = null;
        }
    }

    /**
     * The type is INSERT_TOP or INSERT_BOTTOM and is carried through to showInsertTxtDialog.
     * Inserting text asks for a speaker first; inserting an aside goes straight to the text dialog
     * with content type 2 and no role.
     */
    private void showInsertDialog(View itemView, int position, int type) {
        closeInsertPopup();

        insertPopup = new WechatInsertPopup(baseActivity, itemView, WechatView.wechatModel.getList().get(position), result -> {
            if (result instanceof Integer) {
                int dialogType = (int) result;

                if (dialogType == WechatInsertPopup.INSERT_TXT) {
                    showRoleDialog(position, type);
                } else if (dialogType == WechatInsertPopup.INSERT_ASIDE) {
                    showInsertTxtDialog(position, type, 2, null);
                }
            }
        });
    }

    /**
     * The dialog edits the given model in place; on any result, every row is rebound and the event
     * is posted.
     */
    private void showEditTxtDialog(WechatContentModel wechatContentModel) {
        WechatInsertTxtDialog wechatInsertTxtDialog = new WechatInsertTxtDialog(baseActivity, wechatContentModel, result -> {
            notifyDataSetChanged();
            EventBus.getDefault().post(new WechatChangeEvent());
        });
        wechatInsertTxtDialog.show();
    }

    /**
     * The chosen role's type (0 left, 1 right) becomes the new message's content type.
     */
    private void showRoleDialog(int position, int type) {
        new WechatRoleDialog(baseActivity, result ->
        {
            WechatContentCacheModel.RoleModel roleModel = (WechatContentCacheModel.RoleModel) result;
            showInsertTxtDialog(position, type, roleModel.getType(), roleModel);
        });
    }

    /**
     * Builds an empty model of the requested content type for the dialog to fill. Only a
     * WechatContentModel result is inserted.
     */
    private void showInsertTxtDialog(int position, int type, int contentType, WechatContentCacheModel.RoleModel roleModel) {
        WechatContentModel wechatContentModel = new WechatContentModel();
        wechatContentModel.setType(contentType);
        WechatInsertTxtDialog wechatInsertTxtDialog = new WechatInsertTxtDialog(baseActivity, wechatContentModel, result -> {
            if (result instanceof WechatContentModel) {
                WechatContentModel chatContentModel = (WechatContentModel) result;

                // leftRoleType is copied only when a speaker was chosen; asides pass a null role.
                if (null != roleModel) {
                    chatContentModel.setLeftRoleType(roleModel.getLeftRoleType());
                }

                // At position 4, INSERT_TOP puts the new row at 4 and pushes the tapped row to 5,
                // while INSERT_BOTTOM puts it at 5. Any other type inserts nothing but still
                // rebinds and posts the event.
                if (type == WechatChoosePopup.INSERT_TOP) {
                    WechatView.wechatModel.getList().add(position, chatContentModel);
                } else if (type == WechatChoosePopup.INSERT_BOTTOM) {
                    WechatView.wechatModel.getList().add(position + 1, chatContentModel);
                }
                notifyDataSetChanged();
                EventBus.getDefault().post(new WechatChangeEvent());
            }
        });
        wechatInsertTxtDialog.show();
    }

    /**
     * Appends to the adapter's own list and notifies only the new last index; for example, after
     * growing to 5 rows that is index 4. No WechatChangeEvent is posted.
     */
    public void addMessage(WechatContentModel wechatContentModel) {
        wechatContentModels.add(wechatContentModel);
        notifyItemInserted(wechatContentModels.size() - 1);
    }

    /**
     * Empties the caller's list itself, not a copy.
     */
    public void clear() {
        wechatContentModels.clear();
        notifyDataSetChanged();
    }


    /**
     * Holds both left and right bubble layouts, so each layout must provide every view id looked
     * up here.
     */
    public static class WechatChatTxtViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView content;
        TextView tv_time;
        TextView tv_user;
        TextView tv_voice;
        ChatView chat_view;

        ConstraintLayout.LayoutParams layoutParams;

        public WechatChatTxtViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            content = itemView.findViewById(R.id.content);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_user = itemView.findViewById(R.id.tv_user);
            tv_voice = itemView.findViewById(R.id.tv_voice);
            chat_view = itemView.findViewById(R.id.chat_view);

            // The avatar's params are cached once and reused by setContentStyle on every bind;
            // this cast requires the avatar's parent to be a ConstraintLayout.
            layoutParams = (ConstraintLayout.LayoutParams) avatar.getLayoutParams();

            // Caps bubble text at 23/36 of the screen width; for example, a 1080px screen gives
            // 690px.
            content.setMaxWidth(DeviceUtil.getScreenWidth(itemView.getContext()) * 23 / 36);
        }
    }

    /**
     * Used for type 2 rows; the voice button's visibility and click are set in setAsideStyle.
     */
    public static class WechatChatAsideViewHolder extends RecyclerView.ViewHolder {
        TextView tvAside;
        TextView tv_voice;

        public WechatChatAsideViewHolder(View itemView) {
            super(itemView);
            tvAside = itemView.findViewById(R.id.tv_aside);
            tv_voice = itemView.findViewById(R.id.tv_voice);
        }
    }

    /**
     * Used for type -1 rows; only the spacer's height is set, in setSpaceStyle.
     */
    public static class WechatChatSpaceViewHolder extends RecyclerView.ViewHolder {
        View view_space;

        public WechatChatSpaceViewHolder(View itemView) {
            super(itemView);
            view_space = itemView.findViewById(R.id.view_space);
        }
    }


}
