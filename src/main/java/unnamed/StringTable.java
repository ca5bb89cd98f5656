package unnamed;

/**
 * The texts of the game (Vietnamese) and the prefix of its resources.
 */
public final class StringTable
{
    // units after an amount
    public static String firstUnit = " xu";
    public static String firstUnitAlt = "xu";
    public static String secondUnit = " lượng";
    public static String thirdUnit = " điểm";

    // soft keys and common labels
    public static String okLabel = "OK";
    public static String confirmLabel = "Đồng ý";
    public static String closeLabel = "Đóng";
    public static String backLabel = "Trở về";
    public static String cancelLabel = "Hủy";
    public static String menuLabel = "Menu";
    public static String selectLabel = "Chọn";
    public static String nextLabel = "Tiếp";
    public static String doneLabel = "Xong";
    public static String dismissLabel = "Bỏ qua";
    public static String yes = "Có";
    public static String no = "Không";
    public static String acceptLabel = "Chấp nhận";
    public static String declineLabel = "Từ chối";
    public static String confirmText = "Xác nhận";
    public static String clearLabel = "Xóa";
    public static String sendLabel = "Gửi";
    public static String submitLabel = "Hoàn tất";
    public static String exitLabel = "Thoát";
    public static String quitLabel = "Đăng xuất";
    public static String leaveLabel = "Rời đi";
    public static String settingsLabel = "Cài đặt";
    public static String settingsTitle = "Thiết lập";
    public static String helpLabel = "Đăng ký";
    public static String reportLabel = "Báo lỗi";
    public static String infoLabel = "Chi tiết";
    public static String infoTitle = "Thông tin";
    public static String viewLabel = "Xem";
    public static String useLabel = "Dùng";
    public static String buyLabel = "Mua";
    public static String sellLabel = "Bán";
    public static String tradeLabel = "Giao dịch";
    public static String visitLabel = "Thăm nhà";
    public static String messageLabel = "Nhắn tin";
    public static String newGuestPrompt = "Chơi ngay bằng một tài khoản mới?";
    public static String otherAccountPrompt = "Đăng nhập bằng tài khoản khác?";
    public static String tradeTitle = "Trao đổi";
    public static String playerLabel = "Nhân vật";
    public static String textFieldLabel = "Sửa";
    public static String labelAdd = "Gửi";
    public static String labelEmpty = "Kênh chung";
    public static String labelPrefix = "Trò chuyện với ";
    public static String labelLeave = "Rời phòng";
    public static String labelOptions = "Tùy chọn";
    public static String labelPlay = "Ăn";
    public static String labelReturn = "Bốc";
    public static String labelShop = "Hạ bài";
    public static String menuText = "Danh mục";
    public static String headerText = "Nội dung";
    public static String altLabel = "Khác";
    public static String menuLabels[] = {"Nhỏ", "Vừa", "To"};

    // messages
    public static String exitMessage = "Xin chờ...";
    public static String waitMessage = "Vui lòng chờ...";
    public static String loadingText = "Đang tải...";
    public static String offlineMessage = "Bạn đang ngoại tuyến";
    public static String connectedText = "Đã kết nối";
    public static String disconnectedText = "Mất kết nối đến máy chủ";
    public static String errorText = "Có lỗi xảy ra";
    public static String messageOk = "Thành công";
    public static String messageNotFound = "Không tìm thấy";
    public static String messageConfirm = "Bạn có chắc chắn không ?";
    public static String confirmPrompt = "Bạn có muốn tiếp tục không ?";
    public static String quitConfirm = "Bạn có muốn quay không ?";
    public static String exitConfirmText = "Bạn có chắc muốn thoát game không ?";
    public static String resetPrompt = "Bạn có chắc muốn chơi lại từ đầu không ?";
    public static String optionText = "Ván mới bắt đầu";
    public static String sentMessage = "Đã gửi";
    public static String sentText = "Đã gửi tin nhắn";
    public static String sendFailedText = "Gửi tin nhắn thất bại";
    public static String requestText = "Đã gửi yêu cầu";
    public static String noticeText = "Đã cập nhật";
    public static String leaveRoomText = "Bạn đã bị mời ra khỏi phòng";
    public static String declinedInfo = "Bạn đã từ chối.";
    public static String mapErrorText = "Không tải được bản đồ";
    public static String finishedText = "Hoàn thành";
    public static String Pw = "Không có khiên";
    public static String singleCostPrompt = "Bạn có muốn trả";
    public static String doubleCostPrompt = "Chọn cách trả";
    public static String actionPrompts[] = {
        "Bạn có muốn tháo vật phẩm này không ?",
        "Bạn có muốn mặc vật phẩm này không ?",
        "Bạn có muốn mua vật phẩm này không ?",
        "Bạn có muốn bán vật phẩm này không ?"
    };
    public static String noItemMessage = "Bạn không có vật phẩm này";
    public static String validationErrors[] = {"Bạn chưa nhập tên tài khoản", "Bạn chưa nhập mật khẩu"};
    public static String registerErrors[] = {
        "Bạn chưa nhập tên đăng nhập",
        "Bạn chưa nhập mật khẩu",
        "Bạn chưa nhập lại mật khẩu",
        "Hai mật khẩu không giống nhau",
        "Mật khẩu không được trùng tên đăng nhập"
    };

    // login and account
    public static String loginCaption = "Tên:";
    public static String passwordCaption = "Mật khẩu:";
    public static String repeatCaption = "Nhập lại";
    public static String registerLabel = "Đăng ký";
    public static String loginLabel = "Đăng nhập";
    public static String updateLabel = "Cập nhật";
    public static String registerTitle = "Đăng ký tài khoản";
    public static String registerPrompt[][] = {{"Tên", "đăng nhập"}, {"Mật khẩu", ""}, {"Nhập lại", "mật khẩu"}};
    public static String registerMenuTitle = "Điều khoản đăng ký";
    public static String termsLabel = "Điều khoản";
    public static String infoText = "Bạn cần đồng ý với điều khoản sử dụng để đăng ký tài khoản.";
    public static String rememberLabel = "Nhớ mật khẩu";
    public static String rememberCheckedLabel = "Không nhớ";
    public static String checkboxLabel = "Lưu mật khẩu";
    public static String inputLabel = "Nhập mã";
    public static String infoInputTitle = "Nhập thông tin";
    public static String inputTitle[][] = {{"Tên", "tài khoản"}, {"Mật khẩu", ""}};
    public static String siteLinkLabel = "Trang chủ";
    public static String infoLinkLabel = "Diễn đàn";
    public static String profileLabel = "Trang cá nhân";
    public static String resetDataLabel = "Xóa dữ liệu";
    public static String resetDoneText = "Đã thực hiện: ";
    public static String nameFormTitle = "Số điện thoại";
    public static String nameFormLabel = "Số điện thoại";
    public static String nameFieldLabel = "Số điện thoại";
    public static String nameFormHint = "Số điện thoại gắn với tài khoản";

    // player info
    public static String namePrefix = "Tên: ";
    public static String levelLabel = "Cấp: ";
    public static String levelPrefix = "Cấp độ";
    public static String levelSuffix = " cấp";
    public static String goldLabel = "Xu";
    public static String statLabel = "Lượng";
    public static String statSuffix = " đ";
    public static String hpLabel = "HP";
    public static String mpLabel = "MP";
    public static String rankLabel = "Hạng";
    public static String moneyLabel = "Tiền: ";
    public static String pointsLabel = "Điểm: ";
    public static String balanceLabel = "Bạn có: ";
    public static String resourceLabel = "Tài khoản: ";
    public static String statLabels[] = {"Sức mạnh ", "Phòng thủ ", "Tốc độ ", "Chính xác ", "May mắn ", "Sinh lực "};
    public static String statsTitle = "Chỉ số";
    public static String statusPrefix = "Trạng thái: ";
    public static String activeTitle = "Thế giới";
    public static String alternateTitle = "Sự kiện";

    // world
    public static String targetLabel = "Mục tiêu";
    public static String reviewLabel = "Xem lại";
    public static String raceListLabel = "Danh sách";
    public static String resetLabel = "Cài đặt bàn";
    public static String quickMenuLabels[] = {"Ngồi", "Nằm", "Nhảy", "Đứng"};
    public static String confirmPrefix = "Bạn có muốn đến thăm nhà ";
    public static String confirmSuffix = " không ?";
    public static String duelAnnounce[] = {"Trận đấu giữa ", " và ", " sắp bắt đầu!"};
    public static String duelSpeech[] = {"Xin mời ", "Chuẩn bị...", "Sẵn sàng...", "Bắt đầu!"};
    public static String interactText = "chào ";
    public static String actionLabel = "Tương tác";
    public static String giveText = "tặng";
    public static String toText = "cho";
    public static String inviteTitle = "Lời mời";
    public static String inventoryTitle = "Hành trang";
    public static String equipmentTitle = "Trang phục";
    public static String equipmentLabel = "Trang bị";
    public static String itemListAction = "Mặc vào";
    public static String equippedAction = "Tháo ra";
    public static String confirmBuyText = "Bạn có chắc muốn mua vật phẩm này không ?";
    public static String firstChoiceLabel = "Phe Xanh";
    public static String secondChoiceLabel = "Phe Đỏ";
    public static String firstCategoryTitle = "Áo";
    public static String secondCategoryTitle = "Quần";
    public static String thirdCategoryTitle = "Mặt";
    public static String fourthCategoryTitle = "Mũ";
    public static String defaultCategoryTitle = "Phụ kiện";
    public static String Py = "Áo: ";
    public static String YK = "Quần: ";
    public static String ld = "Mặt: ";
    public static String gn = "Mũ: ";
    public static String layerLabels[] = {"Cấp yêu cầu: "};
    public static String AP[] = {"Cấp của bạn: "};
    public static String locationNames[] = {"Nhà", "Chợ", "Công viên", "Bãi biển", "Trường học", "Quảng trường", "Rừng", "Sân đấu"};

    // main menu
    public static String sideMenuLabel = "Chức năng";
    public static String pagesLabel = "Biểu cảm";
    public static String actorMenuLabel = "Giao lưu";
    public static String moreLabel = "Thêm";
    public static String toggleLabel = "Ẩn/Hiện";
    public static String levelRequestLabel = "Xem cấp";
    public static String stopWaitLabel = "Hành trang";
    public static String defeatLabel = "Thách đấu";
    public static String attackLabel = "Tấn công";
    public static String inviteLabel = "Mời";
    public static String startPrompt = "Bạn có muốn bắt đầu trận đấu không ?";
    public static String quitDialogTitle = "Mặc bộ trang phục này ?";
    public static String centerLabel = "Xong";
    public static String enterWorldLabel = "Vào thế giới";
    public static String skipTutorialLabel = "Bỏ qua";
    public static String skipTutorialPrompt = "Bỏ qua phần hướng dẫn ?";
    public static String playersLabel = "Người chơi";
    public static String screenTitle = "Tủ đồ";

    // house editing
    public static String placeLabel = "Đặt";
    public static String placeObjectLabel = "Đặt đồ vật";
    public static String editTilesLabel = "Sửa nền";
    public static String arrangeLabel = "Sắp xếp";
    public static String storageLabel = "Kho đồ";
    public static String ownTabLabel = "Của tôi";
    public static String decorateLabel = "Trang trí";
    public static String visitorsLabel = "Khách thăm";
    public static String moveLabel = "Di chuyển";
    public static String flipLabel = "Lật";
    public static String removeLabel = "Cất đi";
    public static String dropLabel = "Đặt xuống";
    public static String saveLabel = "Lưu";
    public static String discardLabel = "Bỏ thay đổi";
    public static String inputPrompt = "Nhập tên người chơi:";
    public static String formTitle = "Thông tin";
    public static String formHint[][] = {{"Mật khẩu", "cũ"}, {"Mật khẩu", "mới"}, {"Nhập lại", "mật khẩu"}};
    public static String cannotPlaceMessage = "Không thể đặt ở đây";
    public static String occupiedMessage = "Chỗ này đã có đồ vật";
    public static String needGroundMessage = "Phải đặt trên mặt đất";
    public static String noItemsMessage = "Bạn chưa có vật phẩm nào";
    public static String noObjectMessage = "Không có đồ vật ở đây";
    public static String removeConfirmMessage = "Bạn có muốn cất đồ vật này không ?";
    public static String resetConfirmMessage = "Bạn có muốn dọn hết đồ trong phòng không ?";

    // town
    public static String TOTAL_TEXT = "Tổng: ";
    public static String countPrefix = "Số lượng: ";
    public static String countSuffix = "cái";
    public static String noCountText = "Vô hạn";
    public static String pricePrefix = "Giá: ";
    public static String amountPrefix = "Phí: ";
    public static String amountSuffix = " xu";
    public static String hintFooter = "Chọn để xem chi tiết";
    public static String yieldLabel = "Thu hoạch: ";
    public static String amountLabel = "Tiền cược ";
    public static String ownerLabel = "Chủ sở hữu";
    public static String totalLabel = "Tổng";
    public static String categoryOneLabel = "công trình";
    public static String categoryTwoLabel = "vật phẩm";
    public static String missingLabel = "Bạn còn thiếu ";

    // game rooms
    public static String chatLabel = "Trò chuyện";
    public static String endTurnLabel = "Bắt đầu";
    public static String turnDoneLabel = "Xong lượt";
    public static String passLabel = "Bỏ lượt";
    public static String joinTableLabel = "Vào bàn";
    public static String roomsLabel = "Danh sách phòng";
    public static String endTurnItemLabel = "Mời ra";
    public static String partyLabel = "Đánh";
    public static String waitLabel = "Chờ";
    public static String readyLabel = "Sẵn sàng";
    public static String noneLabel = "Không có";
    public static String modeLabel = "Chế độ";
    public static String modeNames[] = {"Bình thường", "Tính giờ", "Đấu đội"};
    public static String codeLabel = "Mật khẩu bàn";
    public static String amountPrompt = "Nhập số tiền cược:";
    public static String confirmExit = "Bạn có chắc muốn rời bàn không ?";
    public static String groupLabel = "Trò chuyện";
    public static String leftSuffix = " đã rời bàn";
    public static String gridTitles[] = {"Tiến lên miền Nam", "Phỏm tá lả", "Xếp kim cương", "Bầu cua tôm cá"};
    public static String levelGridTitles[] = {"Tiến lên", "Phỏm", "Kim cương", "Bầu cua", "Chuyển tiền"};
    public static String placeListTitle = "Bạn muốn vào đâu?";
    public static String placeNames[] = {"Thế giới", "Trò chơi"};
    public static String noPlayer = "Chưa có ai";
    public static String tableLabel = "Phòng ";
    public static String sectionTitles[] = {"Phòng sơ cấp", "Phòng trung cấp", "Phòng cao cấp", "Phòng VIP"};
    public static String sideLabels[] = {"Nam", "Nữ"};
    public static String selectedLabel = "Đã chọn: ";
    public static String resultLabel = "Kết quả";
    public static String gainLabel = "thắng";
    public static String lossLabel = "thua";
    public static String deltaSuffix = " điểm";
    public static String cardNames[] = {"Bài lẻ", "Sảnh", "Đôi", "Sám cô", "Ba đôi thông", "Bốn đôi thông", "Tứ quý"};
    public static String countPromptTitle = "Bạn có muốn bỏ lượt không ?";
    public static String mustSelectMessage = "Bạn phải chọn bài";
    public static String invalidPlayMessage = "Bài đánh không hợp lệ";
    public static String turnSuffix = " tới lượt";
    public static String waitingMessage = "Đang chờ...";
    public static String bonusPrefix = "Thưởng hạng ";
    public static String selectionFull = "Bạn đã chọn đủ 5 lá";
    public static String selectAtLeastTwo = "Phải chọn ít nhất 2 lá";
    public static String invalidPlacement = "Bộ bài không hợp lệ";
    public static String notYourTurn = "Chưa đến lượt bạn";
    public static String tooManySelected = "Chỉ được chọn 1 lá";
    public static String noneSelected = "Bạn chưa chọn lá bài";
    public static String cannotPlace = "Không thể gửi lá bài này";
    public static String noPlacement = "Không có chỗ để gửi bài";
    public static String seatsRejected = "Hạ bài không thành công";
    public static String noteMissing = "Móm";
    public static String noteActive = "Đang đánh";
    public static String noteWaiting = "Đang chờ";
    public static String noteSkip = "Bỏ lượt";
    public static String noteTurnEnd = "Hết lượt";
    public static String rollLabel = "Quay";
    public static String wonLabel = "Phần thưởng";

    // race
    public static String bet = "Cược";
    public static String betAmount = "Chọn mức cược";
    public static String winRate = "Tỷ lệ thắng";
    public static String odds = "Tỷ lệ";
    public static String raceResultLabels[] = {"Tiền cược", "Tỷ lệ", "Số xu", "Tiền thắng"};
    public static String ratingA = "Sức bền";
    public static String ratingB = "Tốc độ";
    public static String ratingNames[] = {"Kém", "Trung bình", "Khá", "Tốt", "Rất tốt"};
    public static String leaveRace = "Cuộc đua đang diễn ra, bạn có muốn rời đi không ?";
    public static String leaveBetting = "Bạn có muốn rời trường đua không ?";

    // payment
    public static String headerTitle = "Nạp tiền";
    public static String listTitles[] = {"Nạp xu", "Nạp lượng", "Hướng dẫn"};
    public static String modeOptions[] = {"Qua SMS", "Qua thẻ cào"};
    public static String confirmMarker = "#xn";
    public static String namePlaceholder = "#ten";
    public static String confirmTitle = "Bạn có muốn gửi tin nhắn này không ?";
    public static String listTitle = "Danh sách";
    public static String pressLabel = "Nhấn vào đây";

    // settings: per row the texts of value 0, value 1 and the name of the row
    public static String optionLabels[][] = {
        {"Hiện", "Ẩn", "Tên nhân vật"},
        {"Bật", "Tắt", "Rung"},
        {"", "", "Âm lượng"},
        {"Tắt", "Bật", "Âm thanh"},
        {"Máy chủ 1", "Máy chủ 2", "Máy chủ"}
    };

    // resource packs
    public static String touchImagesPack = "/touch";
    public static String particlePack = "/particle";
    public static String spriteSheetKey = "/bubble";
    public static String packName = "/list";
    public static String io = "/item";
    public static String mapPackName = "/edit";
    public static String mapPackPath = "/worldmap";
    public static String spritesPackPath = "/mapicon";
    public static String packFile = "/ui";
    public static String tilesPack = "/worldtile";
    public static String resourcePath = "/effect";
    public static String levelPack = "/level";
    public static String objectPack = "/object";

    /** The folder in the jar that the paths of the images and packs are under (the root). */
    public static String basePath()
    {
        return "";
    }

    public static String currencySuffix()
    {
        return firstUnit;
    }

    public static String pointsSuffix()
    {
        return thirdUnit;
    }

    public static String resourceUnit()
    {
        return secondUnit;
    }

    public static String[][] loadScriptPages()
    {
        return new String[][] {
            {"Đây là bản đồ thế giới, mỗi điểm là một nơi bạn có thể đến. Ở bãi biển bạn vui chơi cùng bạn bè."},
            {"Ở sân đấu bạn xem đua ngựa và đặt cược."},
            {"Trường học giúp bạn học thêm kỹ năng mới."},
            {"Chợ bán rất nhiều quần áo và vật phẩm."},
            {"Quảng trường là nơi mọi người gặp gỡ và trò chuyện."},
            {"Hãy chọn một nơi để bắt đầu cuộc hành trình!"}
        };
    }

    public static String[][] loadTutorialPages()
    {
        return new String[][] {
            {"Chào mừng bạn đến với thế giới của chúng tôi!", "Dùng phím điều hướng để di chuyển nhân vật."},
            {"Đây là cửa hàng. Bạn có thể mua quần áo ở đây.", "Hãy đến gần và nhấn phím chọn."},
            {"Đây là cổng dịch chuyển. Đi qua cổng để đến nơi khác."}
        };
    }

    public static String[][] loadStatsPages()
    {
        return new String[][] {
            {"Mỗi nhân vật có các chỉ số riêng.", "Chỉ số tăng lên khi bạn lên cấp."},
            {"Hãy đến đây để luyện tập và tăng chỉ số."},
            {"Thắng trận đấu sẽ giúp bạn nhận thêm xu."}
        };
    }

    public static String[][] loadLevelPages()
    {
        return new String[][] {
            {"Đây là ngôi nhà của bạn.", "Bạn có thể trang trí nhà theo ý thích."},
            {"Chọn một đồ vật trong kho đồ để đặt vào nhà."},
            {"Di chuyển đồ vật đến chỗ bạn muốn rồi nhấn Đặt."},
            {"Chọn Lưu để giữ lại những thay đổi."}
        };
    }

    public static String[][] loadHelpPages()
    {
        return new String[][] {
            {"Nhấn phím Menu để mở các chức năng."},
            {"Chọn một người chơi để trò chuyện, giao dịch hoặc thách đấu."},
            {"Hãy ghé thăm nhà bạn bè để nhận quà."}
        };
    }

    public static String[][] loadPanelPages()
    {
        return new String[][] {
            {"Đây là thị trấn của bạn.", "Hãy xây dựng để thị trấn phát triển."},
            {"Chọn một ô trống để xây công trình."},
            {"Bảng này cho biết số tài nguyên bạn đang có."},
            {"Công trình cần thời gian để hoàn thành."},
            {"Thu hoạch sản phẩm khi công trình làm xong."},
            {"Dùng xu để nâng cấp công trình."},
            {"Hãy tiếp tục xây dựng thị trấn của bạn!"}
        };
    }

    public static String[] townMenuLabels = {"Cửa hàng", "Nhà kho", "Xây dựng", "Mở rộng đất", "Trợ giúp", "Thu hoạch nhanh", "Nâng cấp nông trại", "Nâng cấp chuồng trại"};
    public static String[] townActions = {"Cho ăn", "Chữa bệnh", "Rải thức ăn", "Thu hoạch", "Nâng cấp ô đất", "Chăm sóc", "Tưới cây", "Thu hoạch ngay"};
    public static String[] townShopTitles = {"Hạt giống", "Vật nuôi", "Vật phẩm"};
    public static String[] townStorageTitles = {"Nông sản", "Sản phẩm", "Đồ dùng"};

    public static String[][] loadItemPages()
    {
        return new String[][] {
            {"Đây là hành trang của bạn.", "Chọn một vật phẩm để sử dụng."},
            {"Vật phẩm đang mặc sẽ hiện trong mục Trang phục."}
        };
    }

    public static String[][] loadIntroPages()
    {
        return new String[][] {
            {"Chào bạn! Mình sẽ hướng dẫn bạn làm quen với trò chơi."},
            {"Đây là bảng thông tin của nhân vật."},
            {"Đây là nơi hiện tin nhắn và trò chuyện."},
            {"Nhấn vào đây để mở menu."},
            {"Giờ bạn đã sẵn sàng. Chúc bạn chơi vui vẻ!"}
        };
    }

    public static String[] loadMessageText()
    {
        return new String[] {"Bạn đã hoàn thành phần hướng dẫn.", "Hãy tự mình khám phá thế giới nhé!"};
    }
}
