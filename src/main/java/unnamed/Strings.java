/*
 * Holds the game's Vietnamese interface text as static string constants and arrays, grouped by the
 * screen that uses them. Nothing here computes anything; callers pick a constant, index an array
 * or join pieces into a sentence, so the spaces at the start or end of some pieces are part of the
 * joining rules.
 */
package unnamed;

/**
 * The labels and messages the screens show, in one table. Buttons take the short labels; the
 * dialogs and toasts take the sentences. Some pieces are joined by their callers: prompts are
 * built as prompt, item, price and suffix with single spaces between them and " ?" at the end,
 * and labels holding "#" get a number put in place of it.
 */
public final class Strings {
    // Common buttons and soft keys.
    public static final String ok = "OK";
    /**
     * Several constants here carry the same text under different names, such as ok, okLabel and
     * labelOk, so changing a wording means changing each copy that the screens use.
     */
    public static final String cancel = "Hủy";
    public static final String okLabel = "OK";
    public static final String cancelLabel = "Hủy";
    public static final String labelOk = "OK";
    public static final String labelCancel = "Hủy";
    public static final String yesLabel = "Có";
    public static final String noLabel = "Không";
    public static final String confirmLabel = "Đồng ý";
    public static final String labelConfirm = "Đồng ý";
    /**
     * Reads "Create", unlike confirmLabel and labelConfirm, which read "Agree".
     */
    public static final String confirmText = "Tạo";
    public static final String backLabel = "Quay lại";
    public static final String labelBack = "Quay lại";
    public static final String closeLabel = "Đóng";
    public static final String labelClose = "Đóng";
    // The title of the shop card's buy button (Highlighter.closeButton, event 5).
    public static final String defaultTitle = "Mua";
    public static final String choose = "Chọn";
    public static final String selectLabel = "Chọn";
    public static final String labelSelect = "Chọn";
    public static final String labelInfo = "Thông tin";
    public static final String labelAction = "Sử dụng";
    public static final String actionLabel = "Thực hiện";
    public static final String detailLabel = "Chi tiết";
    public static final String viewLabel = "Xem";
    public static final String prevLabel = "Trước";
    public static final String nextLabel = "Tiếp";
    public static final String labelOptions = "Tùy chọn";
    public static final String optionText = "Tùy chọn";
    public static final String labelDelete = "Xóa";
    public static final String softkeyText = "Tiếp tục";
    public static final String slotLabel = "Ô";

    // Items, shop and upgrades.
    public static final String useLabel = "Dùng";
    public static final String equipLabel = "Trang bị";
    public static final String unequipLabel = "Tháo ra";
    public static final String swapLabel = "Thay";
    public static final String dropLabel = "Vứt bỏ";
    public static final String buyLabel = "Mua";
    public static final String boughtLabel = "Mua ngay";
    public static final String sellLabel = "Bán";
    public static final String upgradeLabel = "Nâng cấp";
    public static final String quickUpgradeLabel = "Nâng nhanh";
    public static final String extraText = "Ghép";
    public static final String addLabel = "Thêm";
    public static final String removeLabel = "Bỏ ra";
    public static final String sendLabel = "Gửi";
    public static final String leaveLabel = "Rời khỏi";
    /**
     * Joined as the class comment describes, an item X priced at 100 gives "Bạn có muốn mua X với
     * giá 100 không ?", that is, "Do you want to buy X for 100?".
     */
    public static final String buyPrompt = "Bạn có muốn mua";
    public static final String forPrice = "với giá";
    public static final String buySuffix = "không";
    /**
     * sellPrompt ("Do you want") and sellWord ("sell") are kept apart, so the verb is a separate
     * piece of the sell prompt.
     */
    public static final String sellPrompt = "Bạn có muốn";
    public static final String sellWord = "bán";
    /**
     * These pieces read "Do you want to use", "points to raise", "for" and "skill", and they are
     * the words of the prompt for spending points.
     */
    public static final String usePrompt = "Bạn có muốn dùng";
    public static final String pointsWord = "điểm để tăng";
    public static final String forWord = "cho";
    public static final String skillWord = "kỹ năng";
    public static final String statSuffix = "không";
    public static final String confirmSend = "Bạn có chắc muốn gửi?";
    /**
     * These are the failure toasts for buying and upgrading: limit reached, not enough potential
     * points, not enough items, missing materials, an item of the same kind already chosen, no
     * main item chosen, not enough items chosen, and no items at all.
     */
    public static final String limitReached = "Đã đạt giới hạn.";
    public static final String notEnoughPoints = "Không đủ điểm tiềm năng.";
    public static final String notEnoughItems = "Không đủ vật phẩm.";
    public static final String missingMaterials = "Thiếu nguyên liệu.";
    public static final String duplicateKind = "Đã có vật phẩm cùng loại.";
    public static final String noBaseSelected = "Chưa chọn vật phẩm chính.";
    public static final String notEnoughSelected = "Chưa chọn đủ vật phẩm.";
    public static final String msgEmpty = "Không có vật phẩm nào.";
    /**
     * titleText reads "Success rate" and title reads "Clan".
     */
    public static final String titleText = "Tỉ lệ thành công";
    public static final String title = "Bang hội";
    public static final String statusLabel = "Trạng thái";
    /**
     * Flies a sparkle from sheet 21 toward a fixed point after a countdown, then posts its value
     * as a negative number on the play screen. update runs the countdown, frame cycle and movement
     * each tick, and draw shows nothing until the countdown is over.
     */
    public static final String costLabel = "Chi phí";
    public static final String levelLabel = "Cấp";
    public static final String effectLabel = "Hiệu quả";
    public static final String durationLabel = "Thời gian";
    public static final String hpLabel = "HP";
    public static final String lockedLabel = "Chưa mở khóa";
    public static final String unlockedLabel = "Đã mở khóa";
    /** Indexed by StageData.state: passive, active, support, locked. */
    public static final String[] statusNames = {"Bị động", "Chủ động", "Hỗ trợ", "Chưa mở khóa"};
    /**
     * statNames, infoTexts and unitLabels line up by position: strength raises damage and attack,
     * dexterity raises evasion and crits, spirit raises MP, and health raises HP.
     */
    public static final String[] statNames = {"Sức mạnh", "Khéo léo", "Tinh thần", "Sức khỏe"};
    public static final String[] infoTexts = {
        "Sức mạnh tăng sát thương.",
        "Khéo léo tăng né tránh và chí mạng.",
        "Tinh thần tăng MP.",
        "Sức khỏe tăng HP."
    };
    public static final String[] unitLabels = {"Tấn công", "Né tránh", "MP", "HP"};

    // Item and monster details. bonusLabel holds the "#" for the bonus amount.
    public static final String[] tierNames = {"Hệ Kim", "Hệ Mộc", "Hệ Thủy", "Hệ Hỏa", "Hệ Thổ"};
    public static final String chargesLabel = "Năng lượng";
    /**
     * The caller puts the amount in place of "#", so a bonus of 5 shows "(+5)".
     */
    public static final String bonusLabel = "(+#)";
    public static final String bonusGoldLabel = "Thưởng: ";
    public static final String goldLabel = "Giá: ";
    public static final String secondLineSuffix = "mỗi cấp";
    /**
     * labelOne reads "(Leader)" and labelThree reads "(Elite)".
     */
    public static final String labelOne = "(Thủ lĩnh)";
    public static final String labelThree = "(Tinh anh)";
    /**
     * Despite its name, the text says "You have not learned this skill yet."
     */
    public static final String cooldownMessage = "Bạn chưa học kỹ năng này.";

    // In-game icon bar and its settings panel.
    public static final String talk = "Nói chuyện";
    public static final String shop = "Cửa hàng";
    public static final String quest = "Nhóm";
    public static final String mail = "Bạn bè";
    public static final String guild = "Cài đặt";
    public static final String friends = "Thành viên";
    public static final String trade = "Chat";
    public static final String help = "Bang hội";
    public static final String rank = "Xếp hạng";
    public static final String logout = "Sự kiện";
    public static final String party = "Đăng xuất";
    /**
     * These are the icon bar's replies: no new messages, a prompt to create a group when the
     * player has none, no zone entered yet, a prompt to switch display mode, and not in a clan
     * yet.
     */
    public static final String emptyRosterMessage = "Không có tin nhắn mới.";
    public static final String questPrompt = "Bạn chưa có nhóm. Tạo nhóm mới?";
    public static final String questConfirm = "Tạo nhóm";
    public static final String noZoneMessage = "Bạn chưa vào khu vực nào.";
    public static final String modePrompt = "Đổi chế độ hiển thị?";
    public static final String modeConfirm = "Đổi";
    public static final String noHelpMessage = "Bạn chưa gia nhập bang hội.";
    /**
     * The shop categories are equipment, potions, pets and other items.
     */
    public static final String[] shopEntries = {"Trang bị", "Dược phẩm", "Thú nuôi", "Vật phẩm khác"};
    /**
     * The settings tabs are general, auto, keys and display; optionLabels holds one row of four
     * toggles for vibration, music, sound and name display.
     */
    public static final String[] tabTitles = {"Chung", "Auto", "Phím", "H.thị"};
    public static final String[][] optionLabels = {{"Rung", "Nhạc nền", "Âm thanh", "Hiện tên"}};
    /**
     * Eight display toggles for names, health bars, effects, pets, shadows, chat, notices and the
     * minimap.
     */
    public static final String[] subOptionLabels = {
        "Hiện tên nhân vật", "Hiện thanh máu", "Hiện hiệu ứng", "Hiện thú nuôi",
        "Hiện bóng", "Hiện chat", "Hiện thông báo", "Hiện bản đồ nhỏ"
    };

    // Notifications and invitations.
    public static final String notificationsTitle = "Thông báo";
    public static final String noNotificationsText = "Không có thông báo mới";
    public static final String allowLabel = "Cho phép";
    public static final String blockLabel = "Chặn";
    public static final String acceptLabel = "Đồng ý";
    public static final String laterLabel = "Để sau";
    public static final String declineLabel = "Từ chối";
    /**
     * These suffixes start with a space so they join straight after a player name, as in "X muốn
     * kết bạn với bạn.", "X wants to add you as a friend."
     */
    public static final String noticeSuffix = " muốn kết bạn với bạn.";
    /**
     * A level goes between levelPrefix and levelUnit, so level 10 gives "X mời bạn tham gia, yêu
     * cầu cấp 10 trở lên": an invitation that needs level 10 or higher.
     */
    public static final String levelPrefix = " mời bạn tham gia, yêu cầu cấp ";
    public static final String levelUnit = "trở lên";
    public static final String offerSuffix = " mời bạn vào bang hội.";
    public static final String choiceSuffix = " mời bạn vào nhóm.";
    public static final String confirmPrefix = "Bạn có muốn thêm";
    /** The inbox's type 2 entry asks to let that player into the party; its answer is party cmd 48. */
    public static final String confirmSuffix = "vào nhóm";
    public static final String systemName = "Hệ thống";
    public static final String systemSender = "Thông báo";
    public static final String botSender = "GM";

    // Chat.
    public static final String chatTitle = "Tin nhắn";
    /**
     * Followed directly by a name, it gives "Chat with X".
     */
    public static final String namePrefix = "Trò chuyện với ";
    public static final String battleLabel = "Tổ đội";
    /** The list of the other players on the map (a tap on the hero) and what it offers on one. */
    public static final String playersTitle = "Người chơi";
    public static final String joinPartyLabel = "Xin vào nhóm";
    public static final String befriendLabel = "Kết bạn";

    // Start, log-in, loading and character creation.
    public static final String loginLabel = "Đăng nhập";
    public static final String resetLabel = "Tài khoản khác";
    public static final String userLabel = "Tài khoản";
    public static final String passwordLabel = "Mật khẩu";
    public static final String confirmReset = "Bạn có muốn lấy lại mật khẩu?";
    public static final String continueLabel = "Tài khoản khách";
    /**
     * This piece starts with a space and follows an account name, reading "has not been saved. Do
     * you want to continue?", which goes with the guest account choice.
     */
    public static final String colon = " chưa được lưu. Bạn có muốn tiếp tục?";
    /**
     * Three server names.
     */
    public static final String[] modeNames = {"Máy chủ 1", "Máy chủ 2", "Máy chủ 3"};
    /**
     * Reads "Retry" and goes with timeoutLabel, which reads "The connection took too long. Please
     * try again."
     */
    public static final String skipLabel = "Thử lại";
    public static final String timeoutLabel = "Kết nối quá lâu. Vui lòng thử lại.";
    public static final String heading = "Tạo nhân vật";
    public static final String menuTitle = "Chọn lớp";
    public static final String emptyText = "Chọn lớp nhân vật:";
    /**
     * itemNames has two rows, of three and two classes, and itemDescriptions has the same shape,
     * so [i][j] in one describes [i][j] in the other.
     */
    public static final String[][] itemNames = {{"Kiếm sĩ", "Cung thủ", "Pháp sư"}, {"Võ sĩ", "Thuật sĩ"}};
    public static final String[][] itemDescriptions = {
        {"Cận chiến, máu nhiều, phòng thủ tốt.", "Đánh xa, nhanh nhẹn, né tránh cao.", "Phép thuật mạnh, sát thương diện rộng."},
        {"Cận chiến, tấn công nhanh.", "Hỗ trợ đồng đội, hồi máu."}
    };

    // Clan panel.
    public static final String[] tabLabels = {"Tên", "Lớp", "HP", "T.thái"};
    public static final String[] tabNames = {"Thông tin"};
}
