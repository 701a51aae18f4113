package cn.valnetia.gamemaster;

public final class R {

    public static final class color {
        public static final int action_bar_text = 0x7f060043;
        public static final int black = 0x7f060055;
        public static final int color_0010182B = 0x7f060063;
        public static final int color_009152 = 0x7f060064;
        public static final int color_00B7D1 = 0x7f060065;
        public static final int color_00D176 = 0x7f060066;
        public static final int color_00E777 = 0x7f060067;
        public static final int color_00E778 = 0x7f060068;
        public static final int color_00F0FF = 0x7f060069;
        public static final int color_00FF66 = 0x7f06006a;
        public static final int color_01D57A = 0x7f06006b;
        public static final int color_03DABB = 0x7f06006c;
        public static final int color_05995F = 0x7f06006d;
        public static final int color_06FF76 = 0x7f06006e;
        public static final int color_081122 = 0x7f06006f;
        public static final int color_090F17 = 0x7f060070;
        public static final int color_096149 = 0x7f060071;
        public static final int color_0A0B0B = 0x7f060072;
        public static final int color_0A6249 = 0x7f060073;
        public static final int color_0A79FF = 0x7f060074;
        public static final int color_0A84FF = 0x7f060075;
        public static final int color_0C0D0D = 0x7f060076;
        public static final int color_0DFFFFFF = 0x7f060077;
        public static final int color_0E172A = 0x7f060078;
        public static final int color_0F00D176 = 0x7f060079;
        public static final int color_0F4130 = 0x7f06007a;
        public static final int color_10182B = 0x7f06007b;
        public static final int color_102036 = 0x7f06007c;
        public static final int color_1058FF = 0x7f06007d;
        public static final int color_111111 = 0x7f06007e;
        public static final int color_11172B = 0x7f06007f;
        public static final int color_11F4B7 = 0x7f060080;
        public static final int color_131A2A = 0x7f060081;
        public static final int color_13D590 = 0x7f060082;
        public static final int color_161535 = 0x7f060083;
        public static final int color_171B2B = 0x7f060084;
        public static final int color_181A28 = 0x7f060085;
        public static final int color_191919 = 0x7f060086;
        public static final int color_192540 = 0x7f060087;
        public static final int color_192744 = 0x7f060088;
        public static final int color_1967f6f0 = 0x7f060089;
        public static final int color_197dffb4 = 0x7f06008a;
        public static final int color_1A2640 = 0x7f06008b;
        public static final int color_1AC9BD = 0x7f06008c;
        public static final int color_1AD36D = 0x7f06008d;
        public static final int color_1AFFFFFF = 0x7f06008e;
        public static final int color_1B2842 = 0x7f06008f;
        public static final int color_1B2943 = 0x7f060090;
        public static final int color_1B3A58 = 0x7f060091;
        public static final int color_1C2439 = 0x7f060093;
        public static final int color_1D2B47 = 0x7f060094;
        public static final int color_1DEB60 = 0x7f060095;
        public static final int color_1F00D176 = 0x7f060097;
        public static final int color_1FACB4C4 = 0x7f060098;
        public static final int color_1FDA75 = 0x7f060099;
        public static final int color_1FFFC138 = 0x7f06009a;
        public static final int color_1fffffff = 0x7f06009b;
        public static final int color_201D1C = 0x7f06009c;
        public static final int color_202634 = 0x7f06009d;
        public static final int color_212735 = 0x7f06009f;
        public static final int color_212F4C = 0x7f0600a0;
        public static final int color_21304D = 0x7f0600a1;
        public static final int color_213050 = 0x7f0600a2;
        public static final int color_21ECFF = 0x7f0600a3;
        public static final int color_222C46 = 0x7f0600a4;
        public static final int color_243352 = 0x7f0600a5;
        public static final int color_24399B37 = 0x7f0600a6;
        public static final int color_253150 = 0x7f0600a7;
        public static final int color_2600D176 = 0x7f0600a8;
        public static final int color_26324B = 0x7f0600a9;
        public static final int color_263A5ECC = 0x7f0600aa;
        public static final int color_2662EA = 0x7f0600ab;
        public static final int color_26A3D8 = 0x7f0600ac;
        public static final int color_26ACB4C4 = 0x7f0600ad;
        public static final int color_26B9342E = 0x7f0600ae;
        public static final int color_27334B = 0x7f0600af;
        public static final int color_283959 = 0x7f0600b0;
        public static final int color_283B61 = 0x7f0600b1;
        public static final int color_28D4B1 = 0x7f0600b2;
        public static final int color_293C5B = 0x7f0600b3;
        public static final int color_2A7869 = 0x7f0600b4;
        public static final int color_2B303F = 0x7f0600b5;
        public static final int color_2B3143 = 0x7f0600b6;
        public static final int color_2C6D79 = 0x7f0600b7;
        public static final int color_2C796A = 0x7f0600b8;
        public static final int color_2CBDFB = 0x7f0600b9;
        public static final int color_2D323F = 0x7f0600ba;
        public static final int color_2D3647 = 0x7f0600bb;
        public static final int color_2E3155 = 0x7f0600bc;
        public static final int color_2E3D5E = 0x7f0600bd;
        public static final int color_2EAF5A = 0x7f0600be;
        public static final int color_2F303C = 0x7f0600bf;
        public static final int color_2F3D5E = 0x7f0600c0;
        public static final int color_2F4061 = 0x7f0600c1;
        public static final int color_2bffffff = 0x7f0600c2;
        public static final int color_30333D = 0x7f0600c3;
        public static final int color_303C64 = 0x7f0600c4;
        public static final int color_324D59 = 0x7f0600c5;
        public static final int color_328392 = 0x7f0600c6;
        public static final int color_3300B7D1 = 0x7f0600c8;
        public static final int color_3300D176 = 0x7f0600c9;
        public static final int color_3300E778 = 0x7f0600ca;
        public static final int color_33767678 = 0x7f0600cb;
        public static final int color_33FFFFFF = 0x7f0600cc;
        public static final int color_343D52 = 0x7f0600cd;
        public static final int color_353940 = 0x7f0600ce;
        public static final int color_383B60 = 0x7f0600cf;
        public static final int color_384259 = 0x7f0600d0;
        public static final int color_394663 = 0x7f0600d1;
        public static final int color_399B37 = 0x7f0600d2;
        public static final int color_3A4459 = 0x7f0600d3;
        public static final int color_3A5ECC = 0x7f0600d4;
        public static final int color_3AE46F = 0x7f0600d5;
        public static final int color_3D271D = 0x7f0600d6;
        public static final int color_3D67C6 = 0x7f0600d7;
        public static final int color_3E3D3A = 0x7f0600d8;
        public static final int color_3E4A63 = 0x7f0600d9;
        public static final int color_3E4F69 = 0x7f0600da;
        public static final int color_404355 = 0x7f0600db;
        public static final int color_404C7A = 0x7f0600dc;
        public static final int color_4170FF = 0x7f0600dd;
        public static final int color_472424 = 0x7f0600de;
        public static final int color_474F66 = 0x7f0600df;
        public static final int color_4980FF = 0x7f0600e0;
        public static final int color_4982FF = 0x7f0600e1;
        public static final int color_4A4A4A = 0x7f0600e2;
        public static final int color_4A4D6F = 0x7f0600e3;
        public static final int color_4A81FF = 0x7f0600e4;
        public static final int color_4B5A79 = 0x7f0600e5;
        public static final int color_4CD8DFE7 = 0x7f0600e6;
        public static final int color_4D272A = 0x7f0600e7;
        public static final int color_4DFFFFFF = 0x7f0600e8;
        public static final int color_50546E = 0x7f0600e9;
        public static final int color_50E3C2 = 0x7f0600ea;
        public static final int color_512B19 = 0x7f0600eb;
        public static final int color_513716 = 0x7f0600ec;
        public static final int color_53917F = 0x7f0600ed;
        public static final int color_554037 = 0x7f0600ee;
        public static final int color_565659 = 0x7f0600ef;
        public static final int color_573D08 = 0x7f0600f0;
        public static final int color_593829 = 0x7f0600f1;
        public static final int color_5BD1FF = 0x7f0600f2;
        public static final int color_5C6280 = 0x7f0600f3;
        public static final int color_5C70AD = 0x7f0600f4;
        public static final int color_5D6E89 = 0x7f0600f5;
        public static final int color_5DC4E0 = 0x7f0600f6;
        public static final int color_5ECC80 = 0x7f0600f7;
        public static final int color_5ECE7E = 0x7f0600f8;
        public static final int color_5F2C79 = 0x7f0600f9;
        public static final int color_6299D9 = 0x7f0600fa;
        public static final int color_636363 = 0x7f0600fb;
        public static final int color_66000000 = 0x7f0600fc;
        public static final int color_66473D = 0x7f0600fd;
        public static final int color_666666 = 0x7f0600fe;
        public static final int color_667593 = 0x7f0600ff;
        public static final int color_66FFFFFF = 0x7f060100;
        public static final int color_67F6F0 = 0x7f060101;
        public static final int color_69676464 = 0x7f060102;
        public static final int color_698BA0 = 0x7f060103;
        public static final int color_6A4A46 = 0x7f060104;
        public static final int color_6B5E5D = 0x7f060105;
        public static final int color_6B6B6B = 0x7f060106;
        public static final int color_6C3B20 = 0x7f060107;
        public static final int color_6E778A = 0x7f060108;
        public static final int color_707793 = 0x7f060109;
        public static final int color_737893 = 0x7f06010a;
        public static final int color_7383A2 = 0x7f06010b;
        public static final int color_73ACB4C4 = 0x7f06010c;
        public static final int color_747C8C = 0x7f06010d;
        public static final int color_75A0EF = 0x7f06010e;
        public static final int color_767676 = 0x7f06010f;
        public static final int color_7785A1 = 0x7f060110;
        public static final int color_792C2C = 0x7f060111;
        public static final int color_79572C = 0x7f060112;
        public static final int color_796F2C = 0x7f060113;
        public static final int color_7A8494 = 0x7f060114;
        public static final int color_7B8C97 = 0x7f060115;
        public static final int color_7F5C6280 = 0x7f060116;
        public static final int color_7FFFFFFF = 0x7f060117;
        public static final int color_80000000 = 0x7f060118;
        public static final int color_80020203 = 0x7f060119;
        public static final int color_80683E = 0x7f06011a;
        public static final int color_808997 = 0x7f06011b;
        public static final int color_838A98 = 0x7f06011c;
        public static final int color_83E1FC = 0x7f06011d;
        public static final int color_84858C = 0x7f06011e;
        public static final int color_868DA1 = 0x7f06011f;
        public static final int color_917853 = 0x7f060120;
        public static final int color_923232 = 0x7f060121;
        public static final int color_925F32 = 0x7f060122;
        public static final int color_928232 = 0x7f060123;
        public static final int color_929292 = 0x7f060124;
        public static final int color_947965 = 0x7f060125;
        public static final int color_95FF19 = 0x7f060126;
        public static final int color_969696 = 0x7f060127;
        public static final int color_969BAD = 0x7f060128;
        public static final int color_96A4BF = 0x7f060129;
        public static final int color_97999D = 0x7f06012a;
        public static final int color_99000000 = 0x7f06012b;
        public static final int color_992C6D79 = 0x7f06012c;
        public static final int color_992C796A = 0x7f06012d;
        public static final int color_99792C2C = 0x7f06012e;
        public static final int color_9979572C = 0x7f06012f;
        public static final int color_99796F2C = 0x7f060130;
        public static final int color_999999 = 0x7f060131;
        public static final int color_99A3BB = 0x7f060132;
        public static final int color_99ACB4C4 = 0x7f060133;
        public static final int color_99FFFFFF = 0x7f060134;
        public static final int color_9AA6BC = 0x7f060135;
        public static final int color_9B9B9B = 0x7f060136;
        public static final int color_9BB0D1 = 0x7f060137;
        public static final int color_9BBECD = 0x7f060138;
        public static final int color_9DA0B4 = 0x7f060139;
        public static final int color_9EE9F2 = 0x7f06013a;
        public static final int color_A0AAC0 = 0x7f06013b;
        public static final int color_A57E54 = 0x7f06013c;
        public static final int color_A6ACBC = 0x7f06013d;
        public static final int color_AAB4C5 = 0x7f06013f;
        public static final int color_ACB3C1 = 0x7f060140;
        public static final int color_ACB3C5 = 0x7f060141;
        public static final int color_ACB4C4 = 0x7f060142;
        public static final int color_ACB7CE = 0x7f060143;
        public static final int color_ADB1C3 = 0x7f060144;
        public static final int color_B21E293E = 0x7f060145;
        public static final int color_B2B4BC = 0x7f060146;
        public static final int color_B2FFFFFF = 0x7f060147;
        public static final int color_B3000000 = 0x7f060148;
        public static final int color_B315162E = 0x7f060149;
        public static final int color_B3152037 = 0x7f06014a;
        public static final int color_B3273649 = 0x7f06014b;
        public static final int color_B39275 = 0x7f06014c;
        public static final int color_B5152037 = 0x7f06014d;
        public static final int color_B7B7B7 = 0x7f06014e;
        public static final int color_B8C0D1 = 0x7f06014f;
        public static final int color_B9342E = 0x7f060150;
        public static final int color_B9BEC4 = 0x7f060151;
        public static final int color_BAC2BF = 0x7f060152;
        public static final int color_C0C5CC = 0x7f060153;
        public static final int color_C0CCE6 = 0x7f060154;
        public static final int color_C1C1C1 = 0x7f060155;
        public static final int color_C34E5C = 0x7f060156;
        public static final int color_C3C6CF = 0x7f060157;
        public static final int color_C5CAD5 = 0x7f060158;
        public static final int color_CC171717 = 0x7f060159;
        public static final int color_CC2C6D79 = 0x7f06015a;
        public static final int color_CC2C796A = 0x7f06015b;
        public static final int color_CC57A1B1 = 0x7f06015c;
        public static final int color_CC57B1A3 = 0x7f06015d;
        public static final int color_CC792C2C = 0x7f06015e;
        public static final int color_CC79572C = 0x7f06015f;
        public static final int color_CC796F2C = 0x7f060160;
        public static final int color_CCB15757 = 0x7f060161;
        public static final int color_CCB18457 = 0x7f060162;
        public static final int color_CCB1A757 = 0x7f060163;
        public static final int color_CE7FF9 = 0x7f060164;
        public static final int color_CEDCEC = 0x7f060165;
        public static final int color_D0D0D0 = 0x7f060166;
        public static final int color_D4DEEF = 0x7f060167;
        public static final int color_D5DEF2 = 0x7f060168;
        public static final int color_D5E4FC = 0x7f060169;
        public static final int color_D8D8D8 = 0x7f06016a;
        public static final int color_D9202634 = 0x7f06016b;
        public static final int color_DAC151 = 0x7f06016c;
        public static final int color_DBDBDB = 0x7f06016d;
        public static final int color_DD213050 = 0x7f06016e;
        public static final int color_DEE6E8 = 0x7f060170;
        public static final int color_DFA539 = 0x7f060171;
        public static final int color_E0E0E0 = 0x7f060172;
        public static final int color_E4B871 = 0x7f060173;
        public static final int color_E5DE2E = 0x7f060174;
        public static final int color_E61B2842 = 0x7f060175;
        public static final int color_E61E273D = 0x7f060176;
        public static final int color_E61F2229 = 0x7f060177;
        public static final int color_E62A3F58 = 0x7f060178;
        public static final int color_E62C6D79 = 0x7f060179;
        public static final int color_E62C796A = 0x7f06017a;
        public static final int color_E641F7 = 0x7f06017b;
        public static final int color_E65F2C79 = 0x7f06017c;
        public static final int color_E6792C2C = 0x7f06017d;
        public static final int color_E679572C = 0x7f06017e;
        public static final int color_E6796F2C = 0x7f06017f;
        public static final int color_E6B397 = 0x7f060180;
        public static final int color_E6D088 = 0x7f060181;
        public static final int color_E7DABD = 0x7f060182;
        public static final int color_E7E7E7 = 0x7f060183;
        public static final int color_E7FFF4 = 0x7f060184;
        public static final int color_E8CFAC = 0x7f060185;
        public static final int color_E95B1E = 0x7f060186;
        public static final int color_E9E9E9 = 0x7f060187;
        public static final int color_E9EAEC = 0x7f060188;
        public static final int color_E9ECF2 = 0x7f060189;
        public static final int color_EA3151 = 0x7f06018a;
        public static final int color_EA4653 = 0x7f06018b;
        public static final int color_EB261D = 0x7f06018c;
        public static final int color_EBBB89 = 0x7f06018d;
        public static final int color_ECBC8B = 0x7f06018e;
        public static final int color_EEEEEE = 0x7f06018f;
        public static final int color_EEEFF1 = 0x7f060190;
        public static final int color_F06069 = 0x7f060191;
        public static final int color_F0C7C0 = 0x7f060192;
        public static final int color_F0D4CF = 0x7f060193;
        public static final int color_F0DABD = 0x7f060194;
        public static final int color_F1213050 = 0x7f060195;
        public static final int color_F1CA9F = 0x7f060196;
        public static final int color_F23E53 = 0x7f060197;
        public static final int color_F2F2F2 = 0x7f060198;
        public static final int color_F2F6FC = 0x7f060199;
        public static final int color_F3C147 = 0x7f06019a;
        public static final int color_F3F2F7 = 0x7f06019b;
        public static final int color_F4F2FA = 0x7f06019c;
        public static final int color_F4F8FF = 0x7f06019d;
        public static final int color_F54848 = 0x7f06019e;
        public static final int color_F5C355 = 0x7f06019f;
        public static final int color_F5D1A9 = 0x7f0601a0;
        public static final int color_F5D5B0 = 0x7f0601a1;
        public static final int color_F5DBB7 = 0x7f0601a2;
        public static final int color_F66801 = 0x7f0601a3;
        public static final int color_F6B30C = 0x7f0601a4;
        public static final int color_F6D3A4 = 0x7f0601a5;
        public static final int color_F7DFBCA = 0x7f0601a6;
        public static final int color_F7E2D8 = 0x7f0601a7;
        public static final int color_FAB85B = 0x7f0601a8;
        public static final int color_FAFAFA = 0x7f0601a9;
        public static final int color_FC213050 = 0x7f0601aa;
        public static final int color_FC253557 = 0x7f0601ab;
        public static final int color_FC4141 = 0x7f0601ac;
        public static final int color_FCDEB8 = 0x7f0601ad;
        public static final int color_FE9636 = 0x7f0601ae;
        public static final int color_FEEFD8 = 0x7f0601af;
        public static final int color_FF2B3E65 = 0x7f0601b1;
        public static final int color_FF4F4F = 0x7f0601b2;
        public static final int color_FF5250 = 0x7f0601b3;
        public static final int color_FF5454 = 0x7f0601b4;
        public static final int color_FF584E = 0x7f0601b5;
        public static final int color_FF5E4F = 0x7f0601b6;
        public static final int color_FF6376 = 0x7f0601b7;
        public static final int color_FF6969 = 0x7f0601b8;
        public static final int color_FF8C61 = 0x7f0601b9;
        public static final int color_FFB600 = 0x7f0601ba;
        public static final int color_FFB848 = 0x7f0601bb;
        public static final int color_FFBE52 = 0x7f0601bc;
        public static final int color_FFC138 = 0x7f0601bd;
        public static final int color_FFC804 = 0x7f0601be;
        public static final int color_FFDDB9 = 0x7f0601bf;
        public static final int color_FFDF9B = 0x7f0601c0;
        public static final int color_FFE7CA = 0x7f0601c1;
        public static final int color_FFE9D1 = 0x7f0601c2;
        public static final int color_FFEBE5 = 0x7f0601c3;
        public static final int color_FFEDED = 0x7f0601c4;
        public static final int color_FFEEE1 = 0x7f0601c5;
        public static final int color_FFEFD9 = 0x7f0601c6;
        public static final int color_FFF2B2 = 0x7f0601c7;
        public static final int color_FFF3DD = 0x7f0601c8;
        public static final int color_FFFCFC = 0x7f0601c9;
        public static final int color_FFFFFF = 0x7f0601ca;
        public static final int selector_clean_packages_text = 0x7f060327;
        public static final int selector_games_pager_tab_text = 0x7f060328;
        public static final int selector_role_duck_color = 0x7f060329;
        public static final int selector_role_goose_color = 0x7f06032a;
        public static final int selector_role_neutral_color = 0x7f06032b;
        public static final int selector_text_action_bar = 0x7f06032c;
        public static final int selector_text_hyper_link = 0x7f06032d;
        public static final int selector_text_primary = 0x7f06032e;
        public static final int selector_vip_pager_tab_text = 0x7f06032f;
        public static final int transparent = 0x7f0603ab;
        public static final int white = 0x7f060418;

        private color() {}
    }

    public static final class dimen {
        public static final int space_size_0 = 2131166095;
        public static final int space_size_0_5 = 2131166096;
        public static final int space_size_1 = 2131166097;
        public static final int space_size_1_5 = 2131166142;
        public static final int space_size_10 = 2131166098;
        public static final int space_size_100 = 2131166099;
        public static final int space_size_102 = 2131166100;
        public static final int space_size_103 = 2131166101;
        public static final int space_size_104 = 2131166102;
        public static final int space_size_105 = 2131166103;
        public static final int space_size_106 = 2131166104;
        public static final int space_size_109 = 2131166105;
        public static final int space_size_11 = 2131166106;
        public static final int space_size_110 = 2131166107;
        public static final int space_size_114 = 2131166108;
        public static final int space_size_115 = 2131166109;
        public static final int space_size_117 = 2131166110;
        public static final int space_size_12 = 2131166111;
        public static final int space_size_120 = 2131166112;
        public static final int space_size_124 = 2131166113;
        public static final int space_size_125 = 2131166114;
        public static final int space_size_128 = 2131166115;
        public static final int space_size_13 = 2131166116;
        public static final int space_size_130 = 2131166117;
        public static final int space_size_133 = 2131166118;
        public static final int space_size_136 = 2131166119;
        public static final int space_size_138 = 2131166120;
        public static final int space_size_14 = 2131166121;
        public static final int space_size_145 = 2131166123;
        public static final int space_size_146 = 2131166124;
        public static final int space_size_148 = 2131166125;
        public static final int space_size_15 = 2131166126;
        public static final int space_size_150 = 2131166127;
        public static final int space_size_16 = 2131166128;
        public static final int space_size_160 = 2131166129;
        public static final int space_size_164 = 2131166130;
        public static final int space_size_166 = 2131166131;
        public static final int space_size_168 = 2131166132;
        public static final int space_size_17 = 2131166133;
        public static final int space_size_170 = 2131166134;
        public static final int space_size_172 = 2131166135;
        public static final int space_size_176 = 2131166136;
        public static final int space_size_18 = 2131166137;
        public static final int space_size_180 = 2131166138;
        public static final int space_size_19 = 2131166139;
        public static final int space_size_190 = 2131166140;
        public static final int space_size_195 = 2131166141;
        public static final int space_size_2 = 2131166143;
        public static final int space_size_2_5 = 2131166171;
        public static final int space_size_20 = 2131166144;
        public static final int space_size_200 = 2131166145;
        public static final int space_size_21 = 2131166146;
        public static final int space_size_22 = 2131166147;
        public static final int space_size_220 = 2131166148;
        public static final int space_size_222 = 2131166149;
        public static final int space_size_227 = 2131166150;
        public static final int space_size_23 = 2131166151;
        public static final int space_size_230 = 2131166152;
        public static final int space_size_234 = 2131166153;
        public static final int space_size_235 = 2131166154;
        public static final int space_size_24 = 2131166155;
        public static final int space_size_246 = 2131166156;
        public static final int space_size_25 = 2131166157;
        public static final int space_size_250 = 2131166158;
        public static final int space_size_252 = 2131166159;
        public static final int space_size_256 = 2131166160;
        public static final int space_size_26 = 2131166161;
        public static final int space_size_262 = 2131166162;
        public static final int space_size_267 = 2131166163;
        public static final int space_size_27 = 2131166164;
        public static final int space_size_270 = 2131166165;
        public static final int space_size_28 = 2131166166;
        public static final int space_size_29 = 2131166168;
        public static final int space_size_290 = 2131166169;
        public static final int space_size_294 = 2131166170;
        public static final int space_size_3 = 2131166172;
        public static final int space_size_30 = 2131166173;
        public static final int space_size_300 = 2131166174;
        public static final int space_size_310 = 2131166175;
        public static final int space_size_312 = 2131166176;
        public static final int space_size_313 = 2131166177;
        public static final int space_size_32 = 2131166178;
        public static final int space_size_320 = 2131166179;
        public static final int space_size_33 = 2131166181;
        public static final int space_size_330 = 2131166182;
        public static final int space_size_34 = 2131166183;
        public static final int space_size_346 = 2131166184;
        public static final int space_size_35 = 2131166185;
        public static final int space_size_36 = 2131166186;
        public static final int space_size_368 = 2131166187;
        public static final int space_size_37 = 2131166188;
        public static final int space_size_38 = 2131166189;
        public static final int space_size_380 = 2131166190;
        public static final int space_size_4 = 2131166191;
        public static final int space_size_40 = 2131166192;
        public static final int space_size_406 = 2131166194;
        public static final int space_size_42 = 2131166195;
        public static final int space_size_43 = 2131166196;
        public static final int space_size_44 = 2131166197;
        public static final int space_size_45 = 2131166198;
        public static final int space_size_46 = 2131166199;
        public static final int space_size_460 = 2131166200;
        public static final int space_size_47 = 2131166201;
        public static final int space_size_48 = 2131166202;
        public static final int space_size_49 = 2131166203;
        public static final int space_size_5 = 2131166204;
        public static final int space_size_50 = 2131166205;
        public static final int space_size_51 = 2131166206;
        public static final int space_size_52 = 2131166207;
        public static final int space_size_53 = 2131166208;
        public static final int space_size_54 = 2131166209;
        public static final int space_size_55 = 2131166210;
        public static final int space_size_56 = 2131166211;
        public static final int space_size_57 = 2131166212;
        public static final int space_size_58 = 2131166213;
        public static final int space_size_6 = 2131166214;
        public static final int space_size_60 = 2131166215;
        public static final int space_size_61 = 2131166216;
        public static final int space_size_62 = 2131166217;
        public static final int space_size_63 = 2131166218;
        public static final int space_size_64 = 2131166219;
        public static final int space_size_65 = 2131166220;
        public static final int space_size_66 = 2131166221;
        public static final int space_size_67 = 2131166222;
        public static final int space_size_68 = 2131166223;
        public static final int space_size_69 = 2131166224;
        public static final int space_size_7 = 2131166225;
        public static final int space_size_70 = 2131166226;
        public static final int space_size_72 = 2131166227;
        public static final int space_size_74 = 2131166228;
        public static final int space_size_75 = 2131166229;
        public static final int space_size_76 = 2131166230;
        public static final int space_size_77 = 2131166231;
        public static final int space_size_78 = 2131166232;
        public static final int space_size_8 = 2131166233;
        public static final int space_size_80 = 2131166234;
        public static final int space_size_81 = 2131166235;
        public static final int space_size_82 = 2131166236;
        public static final int space_size_86 = 2131166237;
        public static final int space_size_88 = 2131166238;
        public static final int space_size_9 = 2131166239;
        public static final int space_size_90 = 2131166240;
        public static final int space_size_92 = 2131166241;
        public static final int space_size_94 = 2131166242;
        public static final int space_size_96 = 2131166243;
        public static final int space_size_97 = 2131166244;
        public static final int space_size_99 = 2131166245;
        public static final int space_size_negative_24 = 2131166246;
        public static final int text_size_14 = 2131166263;
        public static final int text_size_15 = 2131166264;
        public static final int text_size_16 = 2131166265;
        public static final int text_size_17 = 2131166266;
        public static final int text_size_18 = 2131166267;
        public static final int text_size_19 = 2131166268;
        public static final int text_size_20 = 2131166269;
        public static final int text_size_23 = 2131166270;
        public static final int text_size_24 = 2131166271;
        public static final int text_size_26 = 2131166272;
        public static final int text_size_28 = 2131166273;
        public static final int text_size_30 = 2131166274;
        public static final int text_size_43 = 2131166275;
        public static final int layout_login_icon_margin_bottom = 2131165750;
        public static final int layout_login_icon_margin_top = 2131165751;
        public static final int layout_login_item_margin_bottom = 2131165752;
        public static final int layout_login_item_margin_top = 2131165753;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ability_lead_dual_link_icon = 2131230812;
        public static final int ability_lead_dual_wifi_icon = 2131230813;
        public static final int ability_lead_mobile_first_icon = 2131230814;
        public static final int ability_lead_special_accel_channel_icon = 2131230815;
        public static final int ability_lead_third_path_icon = 2131230816;
        public static final int acc_detail_bg_0 = 2131230817;
        public static final int acc_detail_bg_1 = 2131230818;
        public static final int acc_detail_bg_10 = 2131230819;
        public static final int acc_detail_bg_11 = 2131230820;
        public static final int acc_detail_bg_12 = 2131230821;
        public static final int acc_detail_bg_13 = 2131230822;
        public static final int acc_detail_bg_14 = 2131230823;
        public static final int acc_detail_bg_15 = 2131230824;
        public static final int acc_detail_bg_16 = 2131230825;
        public static final int acc_detail_bg_17 = 2131230826;
        public static final int acc_detail_bg_18 = 2131230827;
        public static final int acc_detail_bg_19 = 2131230828;
        public static final int acc_detail_bg_2 = 2131230829;
        public static final int acc_detail_bg_20 = 2131230830;
        public static final int acc_detail_bg_21 = 2131230831;
        public static final int acc_detail_bg_22 = 2131230832;
        public static final int acc_detail_bg_23 = 2131230833;
        public static final int acc_detail_bg_24 = 2131230834;
        public static final int acc_detail_bg_25 = 2131230835;
        public static final int acc_detail_bg_26 = 2131230836;
        public static final int acc_detail_bg_27 = 2131230837;
        public static final int acc_detail_bg_28 = 2131230838;
        public static final int acc_detail_bg_29 = 2131230839;
        public static final int acc_detail_bg_3 = 2131230840;
        public static final int acc_detail_bg_4 = 2131230841;
        public static final int acc_detail_bg_5 = 2131230842;
        public static final int acc_detail_bg_6 = 2131230843;
        public static final int acc_detail_bg_7 = 2131230844;
        public static final int acc_detail_bg_8 = 2131230845;
        public static final int acc_detail_bg_9 = 2131230846;
        public static final int acc_detail_bg_animation_list = 2131230847;
        public static final int acc_detail_inside_0 = 2131230848;
        public static final int acc_detail_inside_1 = 2131230849;
        public static final int acc_detail_inside_10 = 2131230850;
        public static final int acc_detail_inside_11 = 2131230851;
        public static final int acc_detail_inside_12 = 2131230852;
        public static final int acc_detail_inside_13 = 2131230853;
        public static final int acc_detail_inside_14 = 2131230854;
        public static final int acc_detail_inside_15 = 2131230855;
        public static final int acc_detail_inside_16 = 2131230856;
        public static final int acc_detail_inside_17 = 2131230857;
        public static final int acc_detail_inside_18 = 2131230858;
        public static final int acc_detail_inside_19 = 2131230859;
        public static final int acc_detail_inside_2 = 2131230860;
        public static final int acc_detail_inside_20 = 2131230861;
        public static final int acc_detail_inside_21 = 2131230862;
        public static final int acc_detail_inside_22 = 2131230863;
        public static final int acc_detail_inside_23 = 2131230864;
        public static final int acc_detail_inside_24 = 2131230865;
        public static final int acc_detail_inside_25 = 2131230866;
        public static final int acc_detail_inside_26 = 2131230867;
        public static final int acc_detail_inside_27 = 2131230868;
        public static final int acc_detail_inside_28 = 2131230869;
        public static final int acc_detail_inside_29 = 2131230870;
        public static final int acc_detail_inside_3 = 2131230871;
        public static final int acc_detail_inside_4 = 2131230872;
        public static final int acc_detail_inside_5 = 2131230873;
        public static final int acc_detail_inside_6 = 2131230874;
        public static final int acc_detail_inside_7 = 2131230875;
        public static final int acc_detail_inside_8 = 2131230876;
        public static final int acc_detail_inside_9 = 2131230877;
        public static final int acc_detail_inside_animation_list = 2131230878;
        public static final int acc_detail_inside_static = 2131230879;
        public static final int acc_detail_outside_animation_src = 2131230880;
        public static final int acc_report_chart_fill_drawable = 2131230881;
        public static final int acc_report_logo = 2131230882;
        public static final int accel_bad_dialog_content_img = 2131230883;
        public static final int accel_detail_ability_bg = 2131230884;
        public static final int accel_detail_chart_arrow_down = 2131230885;
        public static final int accel_detail_chart_arrow_up = 2131230886;
        public static final int accel_detail_chart_item_bg = 2131230887;
        public static final int accel_detail_tutorial_step_1 = 2131230888;
        public static final int accel_detail_tutorial_step_10 = 2131230889;
        public static final int accel_detail_tutorial_step_11 = 2131230890;
        public static final int accel_detail_tutorial_step_12 = 2131230891;
        public static final int accel_detail_tutorial_step_13 = 2131230892;
        public static final int accel_detail_tutorial_step_14 = 2131230893;
        public static final int accel_detail_tutorial_step_15 = 2131230894;
        public static final int accel_detail_tutorial_step_16 = 2131230895;
        public static final int accel_detail_tutorial_step_17 = 2131230896;
        public static final int accel_detail_tutorial_step_18 = 2131230897;
        public static final int accel_detail_tutorial_step_19 = 2131230898;
        public static final int accel_detail_tutorial_step_2 = 2131230899;
        public static final int accel_detail_tutorial_step_20 = 2131230900;
        public static final int accel_detail_tutorial_step_3 = 2131230901;
        public static final int accel_detail_tutorial_step_4 = 2131230902;
        public static final int accel_detail_tutorial_step_5 = 2131230903;
        public static final int accel_detail_tutorial_step_6 = 2131230904;
        public static final int accel_detail_tutorial_step_7 = 2131230905;
        public static final int accel_detail_tutorial_step_8 = 2131230906;
        public static final int accel_detail_tutorial_step_9 = 2131230907;
        public static final int accel_game_progress_view_bg = 2131230908;
        public static final int accel_mode_athletics_label_using = 2131230909;
        public static final int accel_mode_athletics_vip_icon = 2131230910;
        public static final int accel_mode_card_60_percent_label = 2131230911;
        public static final int accel_mode_card_80_percent_label = 2131230912;
        public static final int accel_mode_card_athletics_background = 2131230913;
        public static final int accel_mode_card_label_90_percent = 2131230914;
        public static final int accel_mode_card_label_b = 2131230915;
        public static final int accel_mode_card_label_s = 2131230916;
        public static final int accel_mode_card_label_ss = 2131230917;
        public static final int accel_mode_card_stable_background = 2131230918;
        public static final int accel_mode_label_using = 2131230919;
        public static final int accel_mode_select_dialog_help_center_entry_icon = 2131230920;
        public static final int accel_mode_stable_vip_icon = 2131230921;
        public static final int accel_search_bg = 2131230922;
        public static final int accel_search_icon = 2131230923;
        public static final int action_bar_back = 2131230924;
        public static final int action_bar_back_pressed = 2131230925;
        public static final int action_bar_close = 2131230926;
        public static final int activation_code_icon = 2131230927;
        public static final int activity_ad_logo = 2131230928;
        public static final int activity_jcc_recommend_lineup_bg = 2131230929;
        public static final int activity_memory_clear_animation = 2131230930;
        public static final int activity_start_bg = 2131230931;
        public static final int advertisement_pop_up_close_icon = 2131230933;
        public static final int anim_jcc_loading = 2131230934;
        public static final int animation_download_icon = 2131230936;
        public static final int animation_white_loading_bar = 2131230937;
        public static final int anti_addiction_tip = 2131230938;
        public static final int appraisal_select_icon = 2131230939;
        public static final int appraisal_selected_icon = 2131230940;
        public static final int appraisal_star_icon = 2131230941;
        public static final int appraisal_star_icon_grey = 2131230942;
        public static final int arrow_down = 2131230943;
        public static final int banner_place_holder = 2131230958;
        public static final int benefits_center_entry_bg = 2131231107;
        public static final int benefits_entry_icon = 2131231108;
        public static final int bg_1b2842_7 = 2131231109;
        public static final int bg_1b2842_8 = 2131231110;
        public static final int box = 2131231113;
        public static final int btn_default_disabled_emui = 2131231118;
        public static final int btn_default_normal_emui = 2131231119;
        public static final int btn_default_pressed_emui = 2131231120;
        public static final int buy_pay_success_close_icon = 2131231125;
        public static final int card_package_bg = 2131231127;
        public static final int checkbox_green_circle_selector = 2131231128;
        public static final int checkbox_green_square_selector = 2131231129;
        public static final int checkbox_new_gray_circle_selector = 2131231130;
        public static final int checkbox_new_green_circle_selector = 2131231131;
        public static final int checkbox_selector = 2131231132;
        public static final int clean_line = 2131231133;
        public static final int clean_packages_background = 2131231134;
        public static final int clean_scanning_inner_circle = 2131231135;
        public static final int clean_scanning_outer_circle = 2131231136;
        public static final int clean_scanning_pointer = 2131231137;
        public static final int clear_installation_icon = 2131231138;
        public static final int clear_ram_icon = 2131231139;
        public static final int click_loot_single_click_icon = 2131231140;
        public static final int close_button_icon = 2131231141;
        public static final int close_icon_white_22 = 2131231142;
        public static final int close_miui_optimize_img_1 = 2131231143;
        public static final int close_miui_optimize_img_2 = 2131231144;
        public static final int close_miui_optimize_img_3 = 2131231145;
        public static final int close_miui_optimize_img_4 = 2131231146;
        public static final int close_miui_optimize_img_5 = 2131231147;
        public static final int close_miui_optimize_img_6 = 2131231148;
        public static final int close_miui_optimize_img_7 = 2131231149;
        public static final int close_miui_optimize_img_8 = 2131231150;
        public static final int close_miui_optimize_service_icon = 2131231151;
        public static final int close_type_one = 2131231152;
        public static final int collapse_detail_icon = 2131231153;
        public static final int color_cursor = 2131231154;
        public static final int complete_task_bg = 2131231155;
        public static final int contact_the_customer_service_icon = 2131231156;
        public static final int continue_dialog_close_btn = 2131231157;
        public static final int customer_service_icon = 2131231158;
        public static final int default_setting_pic_1 = 2131231159;
        public static final int default_setting_pic_2 = 2131231160;
        public static final int default_setting_pic_3 = 2131231161;
        public static final int default_setting_pic_4 = 2131231162;
        public static final int default_setting_pic_5 = 2131231163;
        public static final int default_setting_pic_6 = 2131231164;
        public static final int detect_abnormal_icon = 2131231170;
        public static final int detect_on_detecting = 2131231171;
        public static final int detect_on_error = 2131231172;
        public static final int detect_on_finish = 2131231173;
        public static final int dialog_accel_ability_bg = 2131231174;
        public static final int dialog_all_file_permission_bg = 2131231175;
        public static final int dialog_data_permission_bg = 2131231176;
        public static final int dialog_foreign_game_intercept_bg = 2131231177;
        public static final int dialog_free_vip_notify_content = 2131231178;
        public static final int dialog_game_reserve_succeed = 2131231179;
        public static final int dialog_growth_upgrade_lv1 = 2131231180;
        public static final int dialog_growth_upgrade_lv2 = 2131231181;
        public static final int dialog_growth_upgrade_lv3 = 2131231182;
        public static final int dialog_growth_upgrade_lv4 = 2131231183;
        public static final int dialog_growth_upgrade_lv5 = 2131231184;
        public static final int dialog_growth_upgrade_lv6 = 2131231185;
        public static final int dialog_inland_game_intercept_bg = 2131231186;
        public static final int dialog_install_obb_permission_bg = 2131231188;
        public static final int dialog_system_usage_permission_bg = 2131231190;
        public static final int dialog_translate_permission_icon = 2131231191;
        public static final int dialog_vip_expired_pic = 2131231192;
        public static final int discount_coupon_float_bg = 2131231193;
        public static final int download_icon = 2131231197;
        public static final int download_progress_00e778_2d3647 = 2131231198;
        public static final int download_progress_00e778_394663 = 2131231199;
        public static final int drawable_main_empty_list_bg = 2131231200;
        public static final int dual_wifi_setting_pic = 2131231201;
        public static final int empty_img = 2131231202;
        public static final int exchange_icon = 2131231203;
        public static final int fragment_vip_bg = 2131231309;
        public static final int fragment_vip_explain_dialog_bg = 2131231310;
        public static final int fragment_vip_explain_dialog_header = 2131231311;
        public static final int fragment_vip_explain_dialog_small_bg = 2131231312;
        public static final int front_sight_action_view_bg = 2131231313;
        public static final int front_sight_color_select_0 = 2131231314;
        public static final int front_sight_color_select_1 = 2131231315;
        public static final int front_sight_color_select_2 = 2131231316;
        public static final int front_sight_color_select_3 = 2131231317;
        public static final int front_sight_color_select_4 = 2131231318;
        public static final int front_sight_float_ball = 2131231319;
        public static final int front_sight_float_ball_left = 2131231320;
        public static final int front_sight_float_ball_right = 2131231321;
        public static final int front_sight_float_page_left = 2131231322;
        public static final int front_sight_setting_seekbar_float_icon = 2131231323;
        public static final int front_sight_show_view_bg = 2131231324;
        public static final int front_sight_size_seekbar_progress = 2131231325;
        public static final int front_sight_transparent_seekbar_bg = 2131231326;
        public static final int front_sight_type_0_select = 2131231327;
        public static final int front_sight_type_0_unselected = 2131231328;
        public static final int front_sight_type_1_select = 2131231329;
        public static final int front_sight_type_1_unselected = 2131231330;
        public static final int front_sight_type_2_select = 2131231331;
        public static final int front_sight_type_2_unselected = 2131231332;
        public static final int front_sight_type_3_select = 2131231333;
        public static final int front_sight_type_3_unselected = 2131231334;
        public static final int game_detail_accel_fail_icon = 2131231335;
        public static final int game_detail_accel_success_icon = 2131231336;
        public static final int game_detail_icon_number_1 = 2131231337;

        public static final int game_detail_icon_number_2 = 0x7f08026a;
        public static final int game_detail_icon_number_3 = 0x7f08026b;
        public static final int game_details_accel_icon = 0x7f08026c;
        public static final int game_details_banner_default = 0x7f08026d;
        public static final int game_details_download_icon = 0x7f08026e;
        public static final int game_details_downloading_icon = 0x7f08026f;
        public static final int game_details_downloading_progress = 0x7f080270;
        public static final int game_details_horn = 0x7f080271;
        public static final int game_details_install_icon = 0x7f080272;
        public static final int game_details_install_icon_brown = 0x7f080273;
        public static final int game_details_loading = 0x7f080274;
        public static final int game_details_screenshot_horizontal = 0x7f080275;
        public static final int game_details_screenshot_vertical = 0x7f080276;
        public static final int game_details_server_accel_btn_bg = 0x7f080277;
        public static final int game_details_server_accel_btn_bg_mask = 0x7f080278;
        public static final int game_details_server_accel_btn_pressed = 0x7f080279;
        public static final int game_details_server_accel_btn_shadow = 0x7f08027a;
        public static final int game_details_server_accel_btn_space_bg = 0x7f08027b;
        public static final int game_details_server_accel_btn_space_down_bg = 0x7f08027c;
        public static final int game_details_tools_bg_icon = 0x7f08027d;
        public static final int game_details_tutorial_bg = 0x7f08027e;
        public static final int game_details_tutorial_left_line = 0x7f08027f;
        public static final int game_details_tutorial_right_line = 0x7f080280;
        public static final int game_details_tutorial_see_more_bg = 0x7f080281;
        public static final int game_details_tutorial_shadow = 0x7f080282;
        public static final int game_details_tutorial_star_bg = 0x7f080283;
        public static final int game_details_tutorial_step_1 = 0x7f080284;
        public static final int game_details_tutorial_step_10 = 0x7f080285;
        public static final int game_details_tutorial_step_11 = 0x7f080286;
        public static final int game_details_tutorial_step_12 = 0x7f080287;
        public static final int game_details_tutorial_step_13 = 0x7f080288;
        public static final int game_details_tutorial_step_14 = 0x7f080289;
        public static final int game_details_tutorial_step_15 = 0x7f08028a;
        public static final int game_details_tutorial_step_16 = 0x7f08028b;
        public static final int game_details_tutorial_step_17 = 0x7f08028c;
        public static final int game_details_tutorial_step_18 = 0x7f08028d;
        public static final int game_details_tutorial_step_19 = 0x7f08028e;
        public static final int game_details_tutorial_step_2 = 0x7f08028f;
        public static final int game_details_tutorial_step_20 = 0x7f080290;
        public static final int game_details_tutorial_step_3 = 0x7f080291;
        public static final int game_details_tutorial_step_4 = 0x7f080292;
        public static final int game_details_tutorial_step_5 = 0x7f080293;
        public static final int game_details_tutorial_step_6 = 0x7f080294;
        public static final int game_details_tutorial_step_7 = 0x7f080295;
        public static final int game_details_tutorial_step_8 = 0x7f080296;
        public static final int game_details_tutorial_step_9 = 0x7f080297;
        public static final int game_details_update_icon = 0x7f080298;
        public static final int game_diagnose_mobile_icon = 0x7f080299;
        public static final int game_diagnose_wifi_icon = 0x7f08029a;
        public static final int game_download = 0x7f08029b;
        public static final int game_download_icon_1 = 0x7f08029c;
        public static final int game_download_icon_2 = 0x7f08029d;
        public static final int game_download_icon_3 = 0x7f08029e;
        public static final int game_download_icon_4 = 0x7f08029f;
        public static final int game_download_icon_5 = 0x7f0802a0;
        public static final int game_free_icon = 0x7f0802a1;
        public static final int game_install = 0x7f0802a2;
        public static final int game_limit_free_icon = 0x7f0802a3;
        public static final int game_list_icon_add = 0x7f0802a4;
        public static final int game_list_icon_added = 0x7f0802a5;
        public static final int game_list_icon_install = 0x7f0802a6;
        public static final int game_list_icon_update = 0x7f0802a7;
        public static final int game_list_loading_icon = 0x7f0802a8;
        public static final int game_list_nav_icon_back = 0x7f0802a9;
        public static final int game_list_nav_icon_search = 0x7f0802aa;
        public static final int game_list_search_delete_icon = 0x7f0802ab;
        public static final int game_list_search_history_clear_icon = 0x7f0802ac;
        public static final int game_list_search_icon = 0x7f0802ad;
        public static final int game_list_search_pic = 0x7f0802ae;
        public static final int game_message_chat_icon = 0x7f0802af;
        public static final int game_message_close_icon = 0x7f0802b0;
        public static final int game_message_list_close_icon = 0x7f0802b1;
        public static final int game_message_list_item_pressed = 0x7f0802b2;
        public static final int game_message_list_item_separate = 0x7f0802b3;
        public static final int game_message_list_title = 0x7f0802b4;
        public static final int game_message_relocation = 0x7f0802b5;
        public static final int game_message_send_in_en = 0x7f0802b6;
        public static final int game_message_send_in_zh = 0x7f0802b7;
        public static final int game_message_tab_selected_bg = 0x7f0802b8;
        public static final int game_message_target_icon = 0x7f0802b9;
        public static final int game_message_target_text_1 = 0x7f0802ba;
        public static final int game_message_target_text_2 = 0x7f0802bb;
        public static final int game_message_typing_icon = 0x7f0802bc;
        public static final int game_message_widget_icon = 0x7f0802bd;
        public static final int game_moment_cut_page_bg = 0x7f0802be;
        public static final int game_moment_cut_page_bg_light = 0x7f0802bf;
        public static final int game_moment_delete_icon = 0x7f0802c0;
        public static final int game_moment_download_icon = 0x7f0802c1;
        public static final int game_moment_float_view_add_tag_icon = 0x7f0802c2;
        public static final int game_moment_float_view_close_icon = 0x7f0802c3;
        public static final int game_moment_float_view_hide_icon = 0x7f0802c4;
        public static final int game_moment_float_view_left_hide_icon = 0x7f0802c5;
        public static final int game_moment_float_view_start_icon = 0x7f0802c6;
        public static final int game_moment_save_loading = 0x7f0802c7;
        public static final int game_moment_tutorial_icon = 0x7f0802c8;
        public static final int game_order_one = 0x7f0802c9;
        public static final int game_order_three = 0x7f0802ca;
        public static final int game_order_two = 0x7f0802cb;
        public static final int game_server_selected_bg = 0x7f0802cc;
        public static final int game_server_unselected_bg = 0x7f0802cd;
        public static final int game_time_icon = 0x7f0802ce;
        public static final int game_tools_text_bg = 0x7f0802cf;
        public static final int game_update = 0x7f0802d0;
        public static final int gifts_icon = 0x7f0802d3;
        public static final int goose_confirm_header_icon = 0x7f0802d4;
        public static final int goose_duck_location_img_one = 0x7f0802d5;
        public static final int goose_duck_location_img_two = 0x7f0802d6;
        public static final int goose_duck_role_icon = 0x7f0802d7;
        public static final int goose_duck_role_list_icon = 0x7f0802d8;
        public static final int gradient_00b7d1_to_00e778_25 = 0x7f0802d9;
        public static final int gray_arrow = 0x7f0802db;
        public static final int gray_close_icon = 0x7f0802dc;
        public static final int gray_unselected_checkbox_bg = 0x7f0802dd;
        public static final int green_five_icon = 0x7f0802de;
        public static final int green_four_icon = 0x7f0802df;
        public static final int green_gray_checkbox_bg = 0x7f0802e0;
        public static final int green_one_icon = 0x7f0802e1;
        public static final int green_right_arrow = 0x7f0802e2;
        public static final int green_three_icon = 0x7f0802e3;
        public static final int green_two_icon = 0x7f0802e4;
        public static final int growth_center_icon = 0x7f0802e5;
        public static final int growth_history_icon_1 = 0x7f0802e6;
        public static final int growth_history_icon_2 = 0x7f0802e7;
        public static final int growth_history_icon_3 = 0x7f0802e8;
        public static final int growth_history_icon_4 = 0x7f0802e9;
        public static final int growth_history_icon_5 = 0x7f0802ea;
        public static final int growth_history_icon_6 = 0x7f0802eb;
        public static final int growth_history_title_icon = 0x7f0802ec;
        public static final int growth_level_bg_1 = 0x7f0802ed;
        public static final int growth_level_bg_2 = 0x7f0802ee;
        public static final int growth_level_bg_3 = 0x7f0802ef;
        public static final int growth_level_bg_4 = 0x7f0802f0;
        public static final int growth_level_bg_5 = 0x7f0802f1;
        public static final int growth_level_bg_6 = 0x7f0802f2;
        public static final int growth_level_icon_1 = 0x7f0802f3;
        public static final int growth_level_icon_2 = 0x7f0802f4;
        public static final int growth_level_icon_3 = 0x7f0802f5;
        public static final int growth_level_icon_4 = 0x7f0802f6;
        public static final int growth_level_icon_5 = 0x7f0802f7;
        public static final int growth_level_icon_6 = 0x7f0802f8;
        public static final int growth_level_left_top_bg_1 = 0x7f0802f9;
        public static final int growth_level_left_top_bg_2 = 0x7f0802fa;
        public static final int growth_level_left_top_bg_3 = 0x7f0802fb;
        public static final int growth_level_left_top_bg_4 = 0x7f0802fc;
        public static final int growth_level_left_top_bg_5 = 0x7f0802fd;
        public static final int growth_level_left_top_bg_6 = 0x7f0802fe;
        public static final int growth_level_lock_icon_2 = 0x7f0802ff;
        public static final int growth_level_lock_icon_3 = 0x7f080300;
        public static final int growth_level_lock_icon_4 = 0x7f080301;
        public static final int growth_level_lock_icon_5 = 0x7f080302;
        public static final int growth_level_lock_icon_6 = 0x7f080303;
        public static final int growth_level_reach_icon_1 = 0x7f080304;
        public static final int growth_level_reach_icon_2 = 0x7f080305;
        public static final int growth_level_reach_icon_3 = 0x7f080306;
        public static final int growth_level_reach_icon_4 = 0x7f080307;
        public static final int growth_level_reach_icon_5 = 0x7f080308;
        public static final int growth_level_reach_icon_6 = 0x7f080309;
        public static final int growth_level_unreach_icon_2 = 0x7f08030a;
        public static final int growth_level_unreach_icon_3 = 0x7f08030b;
        public static final int growth_level_unreach_icon_4 = 0x7f08030c;
        public static final int growth_level_unreach_icon_5 = 0x7f08030d;
        public static final int growth_level_unreach_icon_6 = 0x7f08030e;
        public static final int growth_privilege_bg_1 = 0x7f08030f;
        public static final int growth_privilege_bg_2 = 0x7f080310;
        public static final int growth_privilege_bg_3 = 0x7f080311;
        public static final int growth_privilege_bg_4 = 0x7f080312;
        public static final int growth_privilege_bg_5 = 0x7f080313;
        public static final int growth_privilege_bg_6 = 0x7f080314;
        public static final int growth_privilege_bg_default = 0x7f080315;
        public static final int growth_privilege_coupon_icon = 0x7f080316;
        public static final int growth_privilege_default_icon = 0x7f080317;
        public static final int growth_privilege_free_vip_icon = 0x7f080318;
        public static final int growth_privilege_icon_cover = 0x7f080319;
        public static final int growth_privilege_lock_bg = 0x7f08031a;
        public static final int growth_privilege_lock_icon = 0x7f08031b;
        public static final int growth_privilege_net_diagnose_icon = 0x7f08031c;
        public static final int growth_privilege_one_key_icon = 0x7f08031d;
        public static final int growth_privilege_qulification_icon = 0x7f08031e;
        public static final int growth_privilege_service_icon = 0x7f08031f;
        public static final int growth_privilege_vip_buy_icon = 0x7f080320;
        public static final int growth_privilege_vip_time_icon = 0x7f080321;
        public static final int growth_task_default_icon = 0x7f080322;
        public static final int growth_task_done_bg = 0x7f080323;
        public static final int growth_task_go_bg = 0x7f080324;
        public static final int growth_task_go_normal_bg = 0x7f080325;
        public static final int growth_task_go_pressed_bg = 0x7f080326;
        public static final int growth_upgrade_dialog_bg = 0x7f080327;
        public static final int growth_upgrade_dialog_bg_short = 0x7f080328;
        public static final int growth_upgrade_dialog_free_time_bg = 0x7f080329;
        public static final int guide_line_action_layout_bg = 0x7f08032a;
        public static final int guide_line_action_packup_btn = 0x7f08032b;
        public static final int guide_line_edit_phone_icon = 0x7f08032c;
        public static final int guide_line_green_seekbar_progress = 0x7f08032d;
        public static final int guide_line_red_seekbar_progress = 0x7f08032e;
        public static final int guide_line_seekbar_add_btn_big = 0x7f08032f;
        public static final int guide_line_seekbar_add_btn_medium = 0x7f080330;
        public static final int guide_line_seekbar_add_btn_small = 0x7f080331;
        public static final int guide_line_seekbar_reduce_btn_big = 0x7f080332;
        public static final int guide_line_seekbar_reduce_btn_medium = 0x7f080333;
        public static final int guide_line_seekbar_reduce_btn_small = 0x7f080334;
        public static final int guide_line_seekbar_thumb = 0x7f080335;
        public static final int guide_line_yellow_seekbar_progress = 0x7f080336;
        public static final int hearth_stone_data_file_permission_icon = 0x7f080337;
        public static final int hearthstone_card_item_energy_bg = 0x7f080338;
        public static final int hearthstone_card_list_collapse_img = 0x7f080339;
        public static final int hearthstone_card_list_item_gradient_cover = 0x7f08033a;
        public static final int hearthstone_card_list_item_gray_cover = 0x7f08033b;
        public static final int hearthstone_full_img = 0x7f08033c;
        public static final int hearthstone_hide_img = 0x7f08033d;
        public static final int hearthstone_reconnect_full_img = 0x7f08033e;
        public static final int hearthstone_reconnect_hide_img = 0x7f08033f;
        public static final int home_page_float_close_img = 0x7f08037e;
        public static final int home_page_float_new_user_bg = 0x7f08037f;
        public static final int home_page_float_vip_expire_bg = 0x7f080380;
        public static final int home_page_login_guide_float_bg = 0x7f080381;
        public static final int home_page_non_pic = 0x7f080382;
        public static final int hot_game_header_bg = 0x7f080383;
        public static final int hot_game_item_bg_left = 0x7f080384;
        public static final int hot_game_item_bg_middle = 0x7f080385;
        public static final int hot_game_item_bg_right = 0x7f080386;
        public static final int hot_game_normal_bg = 0x7f080387;
        public static final int hs_permission_award_icon = 0x7f080388;
        public static final int huawei_login_logo = 0x7f080389;
        public static final int huawei_setting_pic_1 = 0x7f08038a;
        public static final int huawei_setting_pic_2 = 0x7f08038b;
        public static final int huawei_setting_pic_3 = 0x7f08038c;
        public static final int huawei_setting_pic_4 = 0x7f08038d;
        public static final int huawei_setting_pic_5 = 0x7f08038e;
        public static final int huawei_setting_pic_6 = 0x7f08038f;
        public static final int huawei_setting_pic_7 = 0x7f080390;
        public static final int huawei_setting_pic_8 = 0x7f080391;
        public static final int hw_ad_button_select = 0x7f080392;
        public static final int hw_ad_native_rounded_corners_shape = 0x7f080393;
        public static final int hw_subscription_selected = 0x7f08039f;
        public static final int hw_subscription_unselected = 0x7f0803a0;
        public static final int ic_accel_mode_black_angle = 0x7f0803a7;
        public static final int ic_accel_mode_card_rocket = 0x7f0803a8;
        public static final int ic_accel_mode_card_yellow_rocket = 0x7f0803a9;
        public static final int ic_accel_mode_yellow_angle = 0x7f0803aa;
        public static final int ic_arrow_drop_down_gray_24dp = 0x7f0803ab;
        public static final int ic_arrow_drop_up_gray_24dp = 0x7f0803ac;
        public static final int ic_cancel_gray_14dp = 0x7f0803ae;
        public static final int ic_cancel_gray_24dp = 0x7f0803af;
        public static final int ic_circle_arrow_right = 0x7f0803b1;
        public static final int ic_circle_close_gray = 0x7f0803b2;
        public static final int ic_circle_close_white = 0x7f0803b3;
        public static final int ic_close_white_ad = 0x7f0803b6;
        public static final int ic_delete = 0x7f0803b7;
        public static final int ic_dialog_close_brown = 0x7f0803b8;
        public static final int ic_dialog_close_gray = 0x7f0803b9;
        public static final int ic_download_arrow = 0x7f0803ba;
        public static final int ic_exchange_history = 0x7f0803bc;
        public static final int ic_google_installer = 0x7f0803bd;
        public static final int ic_gray_hollow_circle = 0x7f0803be;
        public static final int ic_gray_hollow_square = 0x7f0803bf;
        public static final int ic_green_hollow_circle = 0x7f0803c0;
        public static final int ic_green_tick = 0x7f0803c1;
        public static final int ic_question_black = 0x7f0803c8;
        public static final int ic_question_gray = 0x7f0803c9;
        public static final int ic_question_yellow = 0x7f0803ca;
        public static final int ic_right_arrow = 0x7f0803cb;
        public static final int ic_right_arrow_gray_rect = 0x7f0803cc;
        public static final int ic_right_arrow_green = 0x7f0803cd;
        public static final int ic_right_arrow_white_rect = 0x7f0803ce;
        public static final int icon_app_filling_number_right_arrow = 0x7f0803d0;
        public static final int icon_check_accel_detail = 0x7f0803d1;
        public static final int icon_choose_athletics_mode = 0x7f0803d2;
        public static final int icon_choose_normal_mode = 0x7f0803d3;
        public static final int icon_choose_stable_mode = 0x7f0803d4;
        public static final int icon_detect_internet_error_red = 0x7f0803d5;
        public static final int icon_detect_internet_loading_green = 0x7f0803d6;
        public static final int icon_game_moment = 0x7f0803d7;
        public static final int icon_jcc_lineup_a = 0x7f0803d8;
        public static final int icon_jcc_lineup_a_low = 0x7f0803d9;
        public static final int icon_jcc_lineup_a_plus = 0x7f0803da;
        public static final int icon_jcc_lineup_s = 0x7f0803db;
        public static final int icon_jcc_lineup_s_low = 0x7f0803dc;
        public static final int icon_jcc_season_select = 0x7f0803dd;
        public static final int icon_loot_packup_view = 0x7f0803de;
        public static final int icon_loot_packup_view_left = 0x7f0803df;
        public static final int icon_loot_packup_view_right = 0x7f0803e0;
        public static final int icon_loot_panel_add_action = 0x7f0803e1;
        public static final int icon_loot_panel_add_cycles = 0x7f0803e2;
        public static final int icon_loot_panel_delete_action = 0x7f0803e3;
        public static final int icon_loot_panel_reduce_cycles = 0x7f0803e4;
        public static final int icon_loot_panel_view_run = 0x7f0803e5;
        public static final int icon_loot_panel_view_select_run = 0x7f0803e6;
        public static final int icon_loot_panel_view_stop = 0x7f0803e7;
        public static final int icon_loot_panel_view_unselect_run = 0x7f0803e8;
        public static final int icon_loot_template_in_run_view_bg = 0x7f0803e9;
        public static final int icon_loot_template_view_bg = 0x7f0803ea;
        public static final int icon_number_1 = 0x7f0803ec;
        public static final int icon_number_2 = 0x7f0803ed;
        public static final int icon_number_3 = 0x7f0803ee;
        public static final int icon_present = 0x7f0803ef;
        public static final int image_download_console_app_bg = 0x7f0803f7;
        public static final int image_download_xmbox_app_bg = 0x7f0803f8;
        public static final int image_download_xmbox_one = 0x7f0803f9;
        public static final int image_download_xmbox_two = 0x7f0803fa;
        public static final int image_lead_to_vip_bg = 0x7f0803fb;
        public static final int image_notification = 0x7f0803fc;
        public static final int install_guide_backgroud = 0x7f0803fd;
        public static final int install_outside_bg = 0x7f0803fe;
        public static final int install_outside_error_icon = 0x7f0803ff;
        public static final int install_outside_loading = 0x7f080400;
        public static final int install_success_header = 0x7f080401;
        public static final int iv_deck_card_loading = 0x7f080402;
        public static final int jcc_ball_full_icon = 0x7f080403;
        public static final int jcc_ball_left_hide_icon = 0x7f080404;
        public static final int jcc_ball_right_hide_icon = 0x7f080405;
        public static final int jcc_comp_collapse = 0x7f080406;
        public static final int jcc_comp_icon_failed = 0x7f080407;
        public static final int jcc_comp_icon_success = 0x7f080408;
        public static final int jcc_comp_none_edit_icon = 0x7f080409;
        public static final int jcc_comp_placeholder = 0x7f08040a;
        public static final int jcc_edit_icon = 0x7f08040b;
        public static final int jcc_hero_default_icon = 0x7f08040c;
        public static final int jcc_hero_edit_hint_icon = 0x7f08040d;
        public static final int jcc_lineup_detail_arrow_in_activity = 0x7f08040e;
        public static final int jcc_lineup_detail_arrow_in_float_window = 0x7f08040f;
        public static final int jcc_media_permission_hint_img = 0x7f080410;
        public static final int jcc_permission_dialog_bg = 0x7f080411;
        public static final int jcc_recognizing_icon = 0x7f080412;
        public static final int jcc_select_icon = 0x7f080413;
        public static final int line_edit_page_bg = 0x7f080538;
        public static final int list_empty_pic = 0x7f080539;
        public static final int log_in_xunyou_icon = 0x7f08053c;
        public static final int login_country_icon = 0x7f08053d;
        public static final int login_huawei_btn_ico = 0x7f08053e;
        public static final int login_qq_icon = 0x7f08053f;
        public static final int login_weixin_icon = 0x7f080540;
        public static final int me_bg = 0x7f08054b;
        public static final int memory_clean_gif_0 = 0x7f08054c;
        public static final int memory_clean_gif_1 = 0x7f08054d;
        public static final int memory_clean_gif_10 = 0x7f08054e;
        public static final int memory_clean_gif_11 = 0x7f08054f;
        public static final int memory_clean_gif_12 = 0x7f080550;
        public static final int memory_clean_gif_13 = 0x7f080551;
        public static final int memory_clean_gif_14 = 0x7f080552;
        public static final int memory_clean_gif_15 = 0x7f080553;
        public static final int memory_clean_gif_16 = 0x7f080554;
        public static final int memory_clean_gif_17 = 0x7f080555;
        public static final int memory_clean_gif_18 = 0x7f080556;
        public static final int memory_clean_gif_19 = 0x7f080557;
        public static final int memory_clean_gif_2 = 0x7f080558;
        public static final int memory_clean_gif_20 = 0x7f080559;
        public static final int memory_clean_gif_21 = 0x7f08055a;
        public static final int memory_clean_gif_22 = 0x7f08055b;
        public static final int memory_clean_gif_23 = 0x7f08055c;
        public static final int memory_clean_gif_24 = 0x7f08055d;
        public static final int memory_clean_gif_25 = 0x7f08055e;
        public static final int memory_clean_gif_26 = 0x7f08055f;
        public static final int memory_clean_gif_27 = 0x7f080560;
        public static final int memory_clean_gif_28 = 0x7f080561;
        public static final int memory_clean_gif_29 = 0x7f080562;
        public static final int memory_clean_gif_3 = 0x7f080563;
        public static final int memory_clean_gif_30 = 0x7f080564;
        public static final int memory_clean_gif_31 = 0x7f080565;
        public static final int memory_clean_gif_32 = 0x7f080566;
        public static final int memory_clean_gif_33 = 0x7f080567;
        public static final int memory_clean_gif_34 = 0x7f080568;
        public static final int memory_clean_gif_35 = 0x7f080569;
        public static final int memory_clean_gif_36 = 0x7f08056a;
        public static final int memory_clean_gif_37 = 0x7f08056b;
        public static final int memory_clean_gif_38 = 0x7f08056c;
        public static final int memory_clean_gif_39 = 0x7f08056d;
        public static final int memory_clean_gif_4 = 0x7f08056e;
        public static final int memory_clean_gif_40 = 0x7f08056f;
        public static final int memory_clean_gif_41 = 0x7f080570;
        public static final int memory_clean_gif_42 = 0x7f080571;

        public static final int memory_clean_gif_43=0x7f080572;

        public static final int memory_clean_gif_44=0x7f080573;

        public static final int memory_clean_gif_5=0x7f080574;

        public static final int memory_clean_gif_6=0x7f080575;

        public static final int memory_clean_gif_63=0x7f080576;

        public static final int memory_clean_gif_7=0x7f080577;

        public static final int memory_clean_gif_8=0x7f080578;

        public static final int memory_clean_gif_9=0x7f080579;

        public static final int message_icon=0x7f08057a;

        public static final int message_pic=0x7f08057b;

        public static final int mine_pull_bg=0x7f08057c;

        public static final int mine_tab_user_center_arrow=0x7f08057d;

        public static final int moba_ball_bg=0x7f08057e;

        public static final int moba_ball_enter_icon=0x7f08057f;

        public static final int moba_guide_line_add_btn=0x7f080580;

        public static final int moba_guide_line_btn_bg=0x7f080581;

        public static final int moba_hero_selected_delete_icon=0x7f080582;

        public static final int moba_hero_selected_edit_icon=0x7f080583;

        public static final int moba_hero_unselected_delete_icon=0x7f080584;

        public static final int moba_hero_unselected_edit_icon=0x7f080585;

        public static final int moba_line_edit_selected_bg=0x7f080586;

        public static final int mobile_data_icon=0x7f080587;

        public static final int mode_advanced_tips_icon=0x7f080588;

        public static final int net_diagnosis_base_station_icon=0x7f080594;

        public static final int net_diagnosis_base_station_invalid_icon=0x7f080595;

        public static final int net_diagnosis_broadband_export_icon=0x7f080596;

        public static final int net_diagnosis_broadband_export_invalid_icon=0x7f080597;

        public static final int net_diagnosis_move_spot=0x7f080598;

        public static final int net_diagnosis_phone_icon=0x7f080599;

        public static final int net_diagnosis_router_icon=0x7f08059a;

        public static final int net_diagnosis_router_invalid_icon=0x7f08059b;

        public static final int new_comer_gift=0x7f08059c;

        public static final int no_prompt_new_round_16=0x7f08059d;

        public static final int no_prompt_off_rect=0x7f08059e;

        public static final int no_prompt_off_round=0x7f08059f;

        public static final int no_prompt_on_rect=0x7f0805a0;

        public static final int no_prompt_on_round=0x7f0805a1;

        public static final int no_prompt_on_round_16=0x7f0805a2;

        public static final int no_prompt_on_square_16=0x7f0805a3;

        public static final int no_screen_record_icon=0x7f0805a4;

        public static final int notice_icon=0x7f0805a5;

        public static final int one_click_back_icon=0x7f0805b2;

        public static final int one_click_login_loading=0x7f0805b3;

        public static final int one_click_login_logo=0x7f0805b4;

        public static final int one_icon_green=0x7f0805b5;

        public static final int one_key_green_arrow=0x7f0805b6;

        public static final int one_key_guide_step_five=0x7f0805b7;

        public static final int one_key_guide_step_four=0x7f0805b8;

        public static final int one_key_guide_step_one=0x7f0805b9;

        public static final int one_key_guide_step_three=0x7f0805ba;

        public static final int one_key_guide_step_two=0x7f0805bb;

        public static final int one_key_guide_video_cover=0x7f0805bc;

        public static final int one_key_setting_step_done=0x7f0805bd;

        public static final int one_key_setting_step_one_icon=0x7f0805be;

        public static final int one_key_setting_step_three_icon=0x7f0805bf;

        public static final int one_key_setting_step_two_icon=0x7f0805c0;

        public static final int opaque_weak=0x7f0805c1;

        public static final int oppo_setting_pic_1=0x7f0805c2;

        public static final int oppo_setting_pic_2=0x7f0805c3;

        public static final int oppo_setting_pic_3=0x7f0805c4;

        public static final int oppo_setting_pic_4=0x7f0805c5;

        public static final int oppo_setting_pic_5=0x7f0805c6;

        public static final int oppo_setting_pic_6=0x7f0805c7;

        public static final int oppo_setting_pic_7=0x7f0805c8;

        public static final int oppo_setting_pic_8=0x7f0805c9;

        public static final int orders_bg_translate_selected=0x7f0805ca;

        public static final int orders_bg_vip_selected=0x7f0805cb;

        public static final int pay_google_icon=0x7f0805cc;

        public static final int pay_next_icon=0x7f0805cd;

        public static final int pay_wall_close_icon=0x7f0805ce;

        public static final int pay_wall_default_bg=0x7f0805cf;

        public static final int permission_setting_mode_pic_1=0x7f0805d0;

        public static final int permission_setting_mode_pic_2=0x7f0805d1;

        public static final int permission_setting_mode_pic_3=0x7f0805d2;

        public static final int permission_setting_mode_pic_4=0x7f0805d3;

        public static final int point_center_bg=0x7f08061e;

        public static final int point_center_item_bg=0x7f08061f;

        public static final int point_sign_bg=0x7f080620;

        public static final int point_sign_button_bg=0x7f080621;

        public static final int point_sign_button_disable_bg=0x7f080622;

        public static final int point_sign_button_enable_bg=0x7f080623;

        public static final int point_sign_coin_icon=0x7f080624;

        public static final int point_star_bg=0x7f080625;

        public static final int points_exchange_icon=0x7f080626;

        public static final int pop_notice_icon_share_jifen_02=0x7f080627;

        public static final int popup_registered_close_icon=0x7f080628;

        public static final int popup_registered_pic=0x7f080629;

        public static final int product_empty_warning=0x7f08062a;

        public static final int progress_bar=0x7f08062b;

        public static final int progress_bar_ct=0x7f08062c;

        public static final int progress_bar_green=0x7f08062d;

        public static final int progress_bar_green_filler=0x7f08062e;

        public static final int progress_bar_growth_color_1=0x7f08062f;

        public static final int progress_bar_growth_color_2=0x7f080630;

        public static final int progress_bar_growth_color_3=0x7f080631;

        public static final int progress_bar_growth_color_4=0x7f080632;

        public static final int progress_bar_growth_color_5=0x7f080633;

        public static final int progress_bar_growth_value_bg_1=0x7f080634;

        public static final int progress_bar_growth_value_bg_2=0x7f080635;

        public static final int progress_bar_growth_value_bg_3=0x7f080636;

        public static final int progress_bar_growth_value_bg_4=0x7f080637;

        public static final int progress_bar_growth_value_bg_5=0x7f080638;

        public static final int progressbar_start_accel=0x7f080639;

        public static final int purchase_all_platform_accel=0x7f08063c;

        public static final int purchase_chip_accel=0x7f08063d;

        public static final int purchase_domestic_accelerated=0x7f08063e;

        public static final int purchase_dual_link=0x7f08063f;

        public static final int purchase_dual_wifi=0x7f080640;

        public static final int purchase_experience_bonus=0x7f080641;

        public static final int purchase_extreme_sports=0x7f080642;

        public static final int purchase_extreme_sports_svip=0x7f080643;

        public static final int purchase_global_line=0x7f080644;

        public static final int purchase_global_line_svip=0x7f080645;

        public static final int purchase_google_account_accel=0x7f080646;

        public static final int purchase_google_account_accel_svip=0x7f080647;

        public static final int purchase_internet_cafes_gifts=0x7f080648;

        public static final int purchase_mobile_priority_channel=0x7f080649;

        public static final int purchase_multiple_console_accel=0x7f08064a;

        public static final int purchase_overseas_accel=0x7f08064b;

        public static final int purchase_payment_loading_x=0x7f08064c;

        public static final int purchase_payment_weixin=0x7f08064d;

        public static final int purchase_payment_zhifubao=0x7f08064e;

        public static final int purchase_phone_accel_ns=0x7f08064f;

        public static final int purchase_refresh_fail_pic_=0x7f080650;

        public static final int purchase_sale_bg=0x7f080651;

        public static final int purchase_svip_multiple_accel=0x7f080652;

        public static final int purchase_three_channel=0x7f080653;

        public static final int purchase_vip_btn_bg=0x7f080654;

        public static final int purchase_vip_dedicated_customer_service=0x7f080655;

        public static final int purchase_vip_dedicated_customer_service_svip=0x7f080656;

        public static final int question_dialog_check_mark_pic=0x7f08065c;

        public static final int question_dialog_separate_line=0x7f08065d;

        public static final int question_select_background=0x7f08065e;

        public static final int real_name_auth_fail=0x7f08065f;

        public static final int real_name_auth_success=0x7f080660;

        public static final int red_point=0x7f080661;

        public static final int request_camera_permission_dialog_bg=0x7f080662;

        public static final int request_camera_permission_dialog_close_icon=0x7f080663;

        public static final int res_download_mode_disable=0x7f080664;

        public static final int res_download_mode_enable=0x7f080665;

        public static final int resource_download_anim_img=0x7f080666;

        public static final int resource_download_double_link_icon=0x7f080667;

        public static final int resource_download_mode_selected=0x7f080668;

        public static final int resource_download_mode_unselected=0x7f080669;

        public static final int resource_download_single_network_icon=0x7f08066a;

        public static final int right_arrow=0x7f08066b;

        public static final int round_close_icon=0x7f08066d;

        public static final int selector_00b7d1_to_00e778_25=0x7f08066e;

        public static final int selector_00d176_void_16=0x7f08066f;

        public static final int selector_00d176_void_25=0x7f080670;

        public static final int selector_action_bar_back=0x7f080671;

        public static final int selector_clean_btn=0x7f080672;

        public static final int selector_clean_btn_text_color=0x7f080673;

        public static final int selector_dialog_bottom_button=0x7f080674;

        public static final int selector_dialog_button=0x7f080675;

        public static final int selector_dialog_vertical_negative=0x7f080676;

        public static final int selector_dialog_vertical_positive=0x7f080677;

        public static final int selector_ffc138_void_25=0x7f080678;

        public static final int selector_free_use_success_vip_bottom=0x7f080679;

        public static final int selector_free_use_vip_bottom_left=0x7f08067a;

        public static final int selector_free_use_vip_bottom_right_white=0x7f08067b;

        public static final int selector_game_blue_bg=0x7f08067c;

        public static final int selector_game_details_server_btn_bg=0x7f08067d;

        public static final int selector_game_details_server_btn_with_space_bg=0x7f08067e;

        public static final int selector_game_message_list_item=0x7f08067f;

        public static final int selector_game_white_bg=0x7f080680;

        public static final int selector_huawei_checkbox=0x7f080681;

        public static final int selector_list_item_dark=0x7f080682;

        public static final int selector_login_button=0x7f080683;

        public static final int selector_message_item_delete_button_bg=0x7f080684;

        public static final int selector_onclick_login_button=0x7f080685;

        public static final int selector_pay_result_button_left=0x7f080686;

        public static final int selector_pay_result_button_right=0x7f080687;

        public static final int selector_privacy_checkbox=0x7f080688;

        public static final int selector_question_choose=0x7f080689;

        public static final int selector_role_duck_bg=0x7f08068a;

        public static final int selector_role_goose_bg=0x7f08068b;

        public static final int selector_role_neutral_bg=0x7f08068c;

        public static final int selector_share_cancel_button=0x7f08068d;

        public static final int selector_simple=0x7f08068e;

        public static final int selector_switch_thumb=0x7f08068f;

        public static final int selector_switch_track=0x7f080690;

        public static final int selector_tell_us_button=0x7f080691;

        public static final int selector_text_view=0x7f080692;

        public static final int selector_transparent_acb4c4_25=0x7f080693;

        public static final int setting_item_accel_mode_icon=0x7f080694;

        public static final int setting_item_background_radius_0=0x7f080695;

        public static final int setting_item_background_radius_8=0x7f080696;

        public static final int setting_item_card_icon=0x7f080697;

        public static final int setting_item_free_vip_icon=0x7f080698;

        public static final int setting_item_service_icon=0x7f080699;

        public static final int setting_item_setting_icon=0x7f08069a;

        public static final int setting_item_tools_icon=0x7f08069b;

        public static final int shape_000000_void_6=0x7f08069c;

        public static final int shape_009152_void_25=0x7f08069d;

        public static final int shape_00d176_void_16=0x7f08069e;

        public static final int shape_00d176_void_25=0x7f08069f;

        public static final int shape_00d176_void_26=0x7f0806a0;

        public static final int shape_00d176_void_3=0x7f0806a1;

        public static final int shape_00d176_void_8=0x7f0806a2;

        public static final int shape_00e778_void_4=0x7f0806a3;

        public static final int shape_00ff66_void_5=0x7f0806a4;

        public static final int shape_05995f_void_16=0x7f0806a5;

        public static final int shape_05995f_void_25=0x7f0806a6;

        public static final int shape_060c18_void_6=0x7f0806a7;

        public static final int shape_090f17_void_4=0x7f0806a8;

        public static final int shape_090f17_void_6=0x7f0806a9;

        public static final int shape_096149_void_25=0x7f0806aa;

        public static final int shape_0a6249_void_16=0x7f0806ab;

        public static final int shape_0a6249_void_25=0x7f0806ac;

        public static final int shape_0ba3ed_void_4=0x7f0806ad;

        public static final int shape_0c0d0d_void_5=0x7f0806ae;

        public static final int shape_0e172a_void_top_16=0x7f0806af;

        public static final int shape_0e172a_void_top_20=0x7f0806b0;

        public static final int shape_0f00d176_void_8=0x7f0806b1;

        public static final int shape_0f4130_void_8=0x7f0806b2;

        public static final int shape_10182b_00d176_25=0x7f0806b3;

        public static final int shape_10182b_ffc138_25=0x7f0806b4;

        public static final int shape_10182b_top_12=0x7f0806b5;

        public static final int shape_121f37_void_top_8=0x7f0806b7;

        public static final int shape_131a2a_void_8=0x7f0806b8;

        public static final int shape_192540_void_top_12=0x7f0806b9;

        public static final int shape_192744_void_8=0x7f0806ba;

        public static final int shape_1a2640_void_8=0x7f0806bb;

        public static final int shape_1ad36d_void_25=0x7f0806bc;

        public static final int shape_1ad36d_void_39=0x7f0806bd;

        public static final int shape_1b202b_void_4=0x7f0806be;

        public static final int shape_1b2129_424d64_4=0x7f0806bf;

        public static final int shape_1b2842_void_4=0x7f0806c0;

        public static final int shape_1b2842_void_8=0x7f0806c1;

        public static final int shape_1b2842_void_bottom_8=0x7f0806c2;

        public static final int shape_1b2842_void_top_14=0x7f0806c3;

        public static final int shape_1b2842_void_top_8=0x7f0806c4;

        public static final int shape_1b2943_void_16=0x7f0806c5;

        public static final int shape_1d2b47_void_bottom_8=0x7f0806c6;

        public static final int shape_1d2b47_void_top_8=0x7f0806c7;

        public static final int shape_1f00d176_void_14=0x7f0806c8;

        public static final int shape_1f00d176_void_3=0x7f0806c9;

        public static final int shape_1fda75_void_8=0x7f0806ca;

        public static final int shape_1fffc138_void_14=0x7f0806cb;

        public static final int shape_1fffffff_b8c0d1_25=0x7f0806cc;

        public static final int shape_202634_384259_20=0x7f0806cd;

        public static final int shape_212735_void_12=0x7f0806ce;

        public static final int shape_212f4c_void_8=0x7f0806cf;

        public static final int shape_21304d_void_8=0x7f0806d0;

        public static final int shape_213050_void_8=0x7f0806d1;

        public static final int shape_222c46_void_8=0x7f0806d2;

        public static final int shape_243352_void_8=0x7f0806d3;

        public static final int shape_24399b37_void_4=0x7f0806d4;

        public static final int shape_253150_void_8=0x7f0806d5;

        public static final int shape_2600d176_void_4=0x7f0806d6;

        public static final int shape_263a5ecc_void_4=0x7f0806d7;

        public static final int shape_26acb4c4_void_14=0x7f0806d8;

        public static final int shape_26acb4c4_void_3=0x7f0806d9;

        public static final int shape_26b9342e_void_4=0x7f0806da;

        public static final int shape_283959_2f4061_10=0x7f0806db;

        public static final int shape_2b303f_6299d9_9ee9f2_3=0x7f0806dc;

        public static final int shape_2b303f_void_3=0x7f0806dd;

        public static final int shape_2b3143_void_10=0x7f0806de;

        public static final int shape_2d3446_void_8=0x7f0806df;

        public static final int shape_2f303c_void_4=0x7f0806e0;

        public static final int shape_2f3d5e_void_25=0x7f0806e1;

        public static final int shape_2f3d5e_void_4=0x7f0806e2;

        public static final int shape_33000000_void_8=0x7f0806e3;

        public static final int shape_343d52_void_4=0x7f0806e4;

        public static final int shape_353940_void_14=0x7f0806e5;

        public static final int shape_3a404f_fff3dd_25=0x7f0806e6;

        public static final int shape_3e4a63_void_24=0x7f0806e7;

        public static final int shape_4000d176_void_25=0x7f0806e8;

        public static final int shape_404355_void_3=0x7f0806e9;

        public static final int shape_4d272a_void_8=0x7f0806ea;

        public static final int shape_4dffffff_void_3=0x7f0806eb;

        public static final int shape_59000000_void_6=0x7f0806ec;

        public static final int shape_5c70ad_void_8=0x7f0806ed;

        public static final int shape_5e4714_void_25=0x7f0806ee;

        public static final int shape_5ecc80_void_25=0x7f0806ef;

        public static final int shape_6299d9_9ee9f2_gradient=0x7f0806f0;

        public static final int shape_66000000_void_6=0x7f0806f1;

        public static final int shape_69676464_void_4=0x7f0806f2;

        public static final int shape_698ba0_void_2=0x7f0806f3;

        public static final int shape_6b6b6b_929292_3=0x7f0806f4;

        public static final int shape_767676_void_4=0x7f0806f5;

        public static final int shape_ability_checking_dialog_gradient_bg=0x7f0806f6;

        public static final int shape_acb4c4_void_26=0x7f0806f7;

        public static final int shape_accel_mode_ordinary_background=0x7f0806f8;

        public static final int shape_athletics_mode_bg=0x7f0806f9;

        public static final int shape_athletics_mode_bg_select=0x7f0806fa;

        public static final int shape_b3000000_void_6=0x7f0806fb;

        public static final int shape_b3152037_293c5b_6=0x7f0806fc;

        public static final int shape_b5152037_void_6=0x7f0806fd;

        public static final int shape_bac2bf_void_25=0x7f0806fe;

        public static final int shape_black_circle_background=0x7f0806ff;

        public static final int shape_cc171717_void_16=0x7f080702;

        public static final int shape_circle_network_suggest_bg=0x7f080703;

        public static final int shape_common_dialog=0x7f080704;

        public static final int shape_common_dialog_new=0x7f080705;

        public static final int shape_d9202634_void_12=0x7f080706;

        public static final int shape_d9202634_void_20=0x7f080707;

        public static final int shape_d9d9d9_void_4=0x7f080708;

        public static final int shape_dialog_bottom_button_background=0x7f080709;

        public static final int shape_dialog_bottom_button_pressed_background=0x7f08070a;

        public static final int shape_dialog_gradient_bg=0x7f08070b;

        public static final int shape_dialog_letter_hint_background=0x7f08070c;

        public static final int shape_download_console_app_dialog=0x7f08070d;

        public static final int shape_e61f2229_void_8=0x7f08070e;

        public static final int shape_e62a3f58_void_4=0x7f08070f;

        public static final int shape_e641f7_void_4=0x7f080710;

        public static final int shape_e95b1e_void_25=0x7f080711;

        public static final int shape_edit_cursor=0x7f080712;

        public static final int shape_f5c355_void_16=0x7f080713;

        public static final int shape_f66801_void_25=0x7f080714;

        public static final int shape_f6b30c_void_25=0x7f080715;

        public static final int shape_f6b30c_void_4=0x7f080716;

        public static final int shape_fc4141_void_5=0x7f080717;

        public static final int shape_ff2b3e65_void_15=0x7f080718;

        public static final int shape_ff399b37_void_4=0x7f080719;

        public static final int shape_ff3a5ecc_void_4=0x7f08071a;

        public static final int shape_ff5454_void_25=0x7f08071b;

        public static final int shape_ff5454_void_3=0x7f08071c;

        public static final int shape_ff5e4f_void_8=0x7f08071d;

        public static final int shape_ffacb4c4_void_16=0x7f08071e;

        public static final int shape_ffb9342e_void_4=0x7f08071f;

        public static final int shape_ffc138_void_25=0x7f080720;

        public static final int shape_ffc804_void_5=0x7f080721;

        public static final int shape_ffffff_void_12=0x7f080722;

        public static final int shape_ffffff_void_3=0x7f080723;

        public static final int shape_ffffff_void_5=0x7f080724;

        public static final int shape_game_add_bg=0x7f080725;

        public static final int shape_game_added_bg=0x7f080726;

        public static final int shape_game_click_bg=0x7f080727;

        public static final int shape_game_download_bg=0x7f080728;

        public static final int shape_game_moment_bg=0x7f080729;

        public static final int shape_game_speed_diagnose_char_main_bg=0x7f08072a;

        public static final int shape_game_speed_diagnose_chart_top_bg=0x7f08072b;

        public static final int shape_google_installer_info_bg=0x7f08072c;

        public static final int shape_google_installer_info_image_bg=0x7f08072d;

        public static final int shape_goose_duck_hide_icon_rotate=0x7f08072e;

        public static final int shape_hearthstone_hide_img_rotate=0x7f080730;

        public static final int shape_hearthstone_reconnect_hide_img_rotate=0x7f080731;

        public static final int shape_indicator_white_width_8=0x7f080732;

        public static final int shape_login_way_huawei_bg=0x7f080733;

        public static final int shape_login_way_xunyou_bg=0x7f080734;

        public static final int shape_network_diagnose_bg=0x7f080735;

        public static final int shape_ordinary_mode_bg=0x7f080736;

        public static final int shape_ordinary_mode_bg_select=0x7f080737;

        public static final int shape_point_game_details=0x7f080738;

        public static final int shape_real_name_auth_background=0x7f08073b;

        public static final int shape_search_game=0x7f08073d;

        public static final int shape_search_histoty_item_bg=0x7f08073e;

        public static final int shape_stable_mode_bg=0x7f08073f;

        public static final int shape_stable_mode_bg_select=0x7f080740;

        public static final int shape_switch_thumb_off=0x7f080741;

        public static final int shape_switch_thumb_on=0x7f080742;

        public static final int shape_switch_track_off=0x7f080743;

        public static final int shape_switch_track_on=0x7f080744;

        public static final int shape_translate_hide_img_rotate=0x7f080748;

        public static final int shape_vip_expire_day_bg=0x7f080749;

        public static final int shape_void_00d176_10=0x7f08074a;

        public static final int shape_void_00d176_16=0x7f08074b;

        public static final int shape_void_00d176_25=0x7f08074c;

        public static final int shape_void_00d176_4=0x7f08074d;

        public static final int shape_void_00d176_8=0x7f08074e;

        public static final int shape_void_3ae46f_20=0x7f08074f;

        public static final int shape_void_8=0x7f080750;

        private drawable() {}
    }

    public static final class id {
        public static final int tv_apk_download_accel = 2131300515;
        public static final int tv_result_title = 2131300674;
        public static final int tv_download_button_progress = 2131300551;
        public static final int tv_tip = 2131300718;
        public static final int tv_file_size = 2131300563;
        public static final int tv_go_usage_setting = 2131300606;
        public static final int tv_progress = 2131300666;
        public static final int tv_download_remind = 2131300555;
        public static final int tv_go_alert_setting = 2131300603;
        public static final int tv_open_notification_goodness = 2131300651;
        public static final int tv_go_storage_setting = 2131300604;
        public static final int tv_unknown = 2131300728;
        public static final int tv_dialog_title = 2131300548;
        public static final int tv_dialog_content = 2131300547;
        public static final int tv_dialog_confirm = 2131300546;
        public static final int tv_dialog_check = 2131300545;
        public static final int tv_name_tip = 2131300642;
        public static final int tv_loot_run_ball_status = 2131300631;
        public static final int tv_game_state = 2131300597;
        public static final int tv_speed_up_data = 2131300702;
        public static final int tv_unit = 2131300727;
        public static final int tv_feed_back = 2131300562;
        public static final int tv_toast_content = 2131300720;
        public static final int tv_title = 2131300719;
        public static final int tv_confirm = 2131300533;
        public static final int tv_content = 2131300534;
        public static final int tv_update_time = 2131300731;
        public static final int tv_desc = 2131300543;
        public static final int tv_open_notification = 2131300650;
        public static final int tv_last_version_code = 2131300624;
        public static final int tv_version_code = 2131300733;
        public static final int tv_success_notice = 2131300715;
        public static final int tv_plugin_name = 2131300660;
        public static final int tv_result = 2131300673;
        public static final int tv_stop_acc = 2131300711;
        public static final int tv_game_name = 2131300584;
        public static final int tv_space_download_num = 2131300700;
        public static final int tv_delete = 2131300541;
        public static final int tv_check_remind = 2131300528;
        public static final int tv_score = 2131300677;
        public static final int tv_game_start_accel = 2131300596;
        public static final int tv_game_support = 2131300598;
        public static final int tv_intro = 2131300618;
        public static final int tv_update = 2131300729;
        public static final int tv_system_requirement = 2131300716;
        public static final int tv_accel_button = 2131300503;
        public static final int unhelpful = 2131300752;
        public static final int tv_ineffective_count = 2131300616;
        public static final int tutorial_fragment_container = 2131300491;
        public static final int tutorial_view = 2131300492;
        public static final int tv_speed_up_percent_sign = 2131300703;
        public static final int tv_lose_package_rate = 2131300632;
        public static final int tv_phone_direction_remind = 2131300657;
        public static final int tv_lose_package_rate_percent_sign = 2131300633;
        public static final int tv_circulate_setting = 2131300529;
        public static final int tv_tutorial_remind = 2131300725;
        public static final int tv_no_screen_record_remind = 2131300644;
        public static final int tv_game_tag = 2131300599;
        public static final int tv_game_desc = 2131300576;
        public static final int tv_turn_to_wx = 2131300722;
        public static final int tv_hs_deck_synchronize = 2131300612;
        public static final int tv_game_intro = 2131300578;
        public static final int tv_can_not_bind_wx = 2131300524;
        public static final int tv_bind_wx = 2131300522;
        public static final int tv_privilege_detail = 2131300661;
        public static final int tv_one_key_change_open_btn = 2131300647;
        public static final int tv_lineup_in_use = 2131300626;
        public static final int tv_setting_item_title = 2131300690;
        public static final int view = 2131300802;
        public static final int tv_setting_item_sub_title = 2131300689;
        public static final int tv_storage_title = 2131300712;
        public static final int view10 = 2131300804;
        public static final int tv_id_card_tip = 2131300615;
        public static final int tv_one_key_content = 2131300649;
        public static final int tv_loading = 2131300628;
        public static final int tv_video_process_complete = 2131300736;
        public static final int tv_real_name_sub_title = 2131300669;
        public static final int tv_real_name_title = 2131300670;
        public static final int tv_video_processing_desc_2 = 2131300738;
        public static final int tv_question_button = 2131300668;
        public static final int tv_video_processing_desc_1 = 2131300737;
        public static final int tv_game_time_description = 2131300600;
        public static final int tv_partial_time = 2131300653;
        public static final int tv_error_message_1 = 2131300560;
        public static final int tv_error_message_2 = 2131300561;
        public static final int tv_detail = 2131300544;
        public static final int tv_right_detail = 2131300675;
        public static final int tv_temp = 2131300717;
        public static final int tv_game_server_location = 2131300594;
        public static final int tv_game_server_desc = 2131300593;
        public static final int tv_app_filling_number = 2131300518;
        public static final int tv_game_plugin_title = 2131300590;
        public static final int tv_game_plugin_close_btn = 2131300586;
        public static final int tv_game_plugin_go_tutorial = 2131300588;
        public static final int tv_game_plugin_open_btn = 2131300589;
        public static final int tv_goose_duck_plugin_title = 2131300610;
        public static final int tv_goose_duck_plugin_close_btn = 2131300607;
        public static final int tv_goose_duck_plugin_go_tutorial = 2131300608;
        public static final int tv_goose_duck_plugin_open_btn = 2131300609;
        public static final int tv_net_delay_title = 2131300643;
        public static final int tv_acc_speed_up_title = 2131300502;
        public static final int tv_settings_title = 2131300692;
        public static final int tv_app_name = 2131300519;
        public static final int tv_ability_ineffective = 2131300500;
        public static final int tv_accel_progress_title = 2131300505;
        public static final int tv_ability_settings_title = 2131300501;
        public static final int tv_game_login_remind = 2131300579;
        public static final int tv_game_moment_tutorial_remind = 2131300583;
        public static final int tv_accel_progress_area = 2131300504;
        public static final int tv_add_action = 2131300512;
        public static final int tv_accelerating = 2131300506;
        public static final int tv_fragment_login_title = 2131300565;
        public static final int tv_percent = 2131300654;
        public static final int tv_main_page_empty_text = 2131300634;
        public static final int tv_remove_action = 2131300672;
        public static final int tv_page_type = 2131300652;
        public static final int tv_delay_after_acc_unit = 2131300540;
        public static final int tv_double_link_remind = 2131300549;
        public static final int tv_screen_record = 2131300678;
        public static final int tv_screen_record_name = 2131300679;
        public static final int tv_screen_record_size = 2131300680;
        public static final int tv_space_introduce = 2131300701;
        public static final int tv_screen_record_usage = 2131300681;
        public static final int view_separate_line = 2131300839;
        public static final int tv_hs_deck_synchronize_title = 2131300613;
        public static final int tv_circulate_time = 2131300530;
        public static final int tv_front_sight_size = 2131300567;
        public static final int tv_front_sight_transparent = 2131300570;
        public static final int view2 = 2131300805;
        public static final int tv_front_sight_size_big = 2131300568;
        public static final int tv_front_sight_size_small = 2131300569;
        public static final int tv_front_sight_transparent_max = 2131300571;
        public static final int tv_front_sight_transparent_zero = 2131300572;
        public static final int tv_front_sight_type = 2131300573;
        public static final int view3 = 2131300806;
        public static final int tv_front_sight_color = 2131300566;
        public static final int tv_recommend_lineup_title = 2131300671;
        public static final int tv_skill = 2131300694;
        public static final int tv_lineup_title = 2131300627;
        public static final int tv_video_bit_rate = 2131300734;
        public static final int tv_content_1 = 2131300535;
        public static final int tv_video_frame_rate = 2131300735;
        public static final int tv_content_2 = 2131300536;
        public static final int tv_season_name = 2131300683;
        public static final int tv_section_title = 2131300685;
        public static final int tv_section_desc = 2131300684;
        public static final int tv_game_ad = 2131300574;
        public static final int tv_season = 2131300682;
        public static final int tv_game_ad_item = 2131300575;
        public static final int tv_type = 2131300726;
        public static final int tv_content_4 = 2131300537;
        public static final int tv_step_one = 2131300704;
        public static final int tv_step_one_name = 2131300706;
        public static final int tv_step_one_desc = 2131300705;
        public static final int tv_tutorial_content = 2131300723;
        public static final int tv_step_two = 2131300707;
        public static final int tv_game_moment_attention = 2131300580;
        public static final int tv_game_moment_attention_tip_1 = 2131300581;
        public static final int tv_step_two_name = 2131300710;
        public static final int tv_game_moment_attention_tip_2 = 2131300582;
        public static final int tv_step_two_desc = 2131300709;
        public static final int tv_step_two_content = 2131300708;
        public static final int tv_check_accel_detail = 2131300527;
        public static final int tv_game_download_action = 2131300577;
        public static final int vip_hint = 2131300862;
        public static final int vip_explain_icon = 2131300861;
        public static final int vip_expire_time_text = 2131300860;
        public static final int vip_expire_time_content = 2131300859;
        public static final int vip_discount_label = 2131300858;
        public static final int vip_buy_root = 2131300857;
        public static final int view_wifi_share_num = 2131300855;
        public static final int view_wifi_signal_strength = 2131300856;
        public static final int view_wifi_network_delay = 2131300854;
        public static final int wifi_diagnosis_view = 2131300886;
        public static final int view_close_button = 2131300813;
        public static final int view_no_remind_tv = 2131300826;
        public static final int view_bg = 2131300809;
        public static final int view_star = 2131300843;
        public static final int view_select = 2131300838;
        public static final int view_show_vpn_setting = 2131300840;
        public static final int view_mobile_signal_strength = 2131300823;
        public static final int view_space_holder = 2131300841;
        public static final int view_mobile_network_delay = 2131300822;
        public static final int view_currency_error_btn = 2131300815;
        public static final int view_router_delay = 2131300836;
        public static final int view_no_remind = 2131300825;
        public static final int view_clean_search_history = 2131300812;
        public static final int view_mobile_vip_privilege = 2131300824;
        public static final int view_search_history = 2131300837;
        public static final int view_broadband_export_delay = 2131300810;
        public static final int view_base_station_delay = 2131300808;
        public static final int view_pager = 2131300834;
        public static final int view_operate_mobile = 2131300829;
        public static final int view_operate_telecom = 2131300831;
        public static final int view_operate_unicom = 2131300832;
        public static final int view_operate_other = 2131300830;
        public static final int view_operate_auto = 2131300828;
        public static final int view_question_select = 2131300835;
        public static final int view_flipper_custom = 2131300818;
        public static final int view_growth_container = 2131300819;
        public static final int view_buttons = 2131300811;
        public static final int view_user_info_click = 2131300853;
        public static final int view_user_info = 2131300852;
        public static final int vertical_line_description = 2131300786;
        public static final int vertical_line_tutorial = 2131300789;
        public static final int vertical_line_edit_close_btn = 2131300787;
        public static final int vertical_line_edit_next_btn = 2131300788;
        public static final int verify_code_input_subhead = 2131300778;
        public static final int verify_code_regain = 2131300779;
        public static final int verify_code_edittext = 2131300777;
        public static final int video_current_time = 2131300794;
        public static final int upgrade_dialog_lol_upgrade = 2131300757;
        public static final int unhelpful_server = 2131300753;
        public static final int upper_half_layout = 2131300758;
        public static final int user_account_settings_layout = 2131300770;
        public static final int user_head_portrait_settings_layout = 2131300771;
        public static final int user_nickname_settings_layout = 2131300772;
        public static final int user_personal_settings = 2131300773;
        public static final int using_layout_accel_mode_ordinary_testb = 2131300774;
        public static final int using_layout_accel_mode_testb = 2131300775;
        public static final int value_container = 2131300776;
        public static final int tv_view_all = 2131300739;
        public static final int widget_view = 2131300885;
        public static final int webView = 2131300875;
        public static final int web_game = 2131300877;
        public static final int web_container = 2131300876;
        public static final int warning_layout_accel_mode_athletics_testb = 2131300870;
        public static final int warning_layout_accel_mode_stable_testb = 2131300871;
        public static final int warning = 2131300869;
        public static final int vp_games = 2131300868;
        public static final int xjy_success_title = 2131300927;
        public static final int xjy_success_hint = 2131300926;
        public static final int xjy_loading_title = 2131300925;
        public static final int xjy_loading_icon = 2131300924;
        public static final int xjy_loading_hint = 2131300923;
        public static final int xjy_fail_title = 2131300922;
        public static final int wx_hint_img = 2131300917;
        public static final int xjy_fail_hint = 2131300921;
        public static final int xunyou_logo = 2131300928;
        public static final int tv_action_btn = 2131300508;
        public static final int tv_ad_content_bottom = 2131300509;
        public static final int tv_ad_content_top = 2131300510;
        public static final int tv_ad_shake_switch = 2131300511;
        public static final int tv_alert_title = 2131300514;
        public static final int tv_can_not_bind_wx_desc = 2131300525;
        public static final int tv_countdown_time = 2131300538;
        public static final int tv_empty = 2131300558;
        public static final int tv_empty_text = 2131300559;
        public static final int tv_game_name_in_title = 2131300585;
        public static final int tv_game_plugin_content = 2131300587;
        public static final int tv_game_screen_record_guide = 2131300591;
        public static final int tv_game_server = 2131300592;
        public static final int tv_game_server_temp = 2131300595;
        public static final int tv_has_bind_wx = 2131300611;
        public static final int tv_item_description_vip_privilege_dialog = 2131300620;
        public static final int tv_item_pop_windows_list = 2131300621;
        public static final int tv_item_vip_privilege_dialog = 2131300622;
        public static final int tv_item_vip_privilege_list = 2131300623;
        public static final int tv_layout_base_step_view_title = 2131300625;
        public static final int tv_log_catch_name = 2131300629;
        public static final int tv_notification_state = 2131300645;
        public static final int tv_one_key_change_title = 2131300648;
        public static final int tv_privilege_title_1 = 2131300662;
        public static final int tv_privilege_title_2 = 2131300663;
        public static final int tv_privilege_title_3 = 2131300664;
        public static final int tv_question = 2131300667;
        public static final int tv_setting_item_status = 2131300688;
        public static final int tv_try_run = 2131300721;
        public static final int tv_tutorial_range_remind = 2131300724;
        public static final int tv_update_info = 2131300730;
        public static final int tv_usage_title = 2131300732;
        public static final int tv_vip_tab_ad = 2131300740;
        public static final int type = 2131300745;
        public static final int type_icon = 2131300746;
        public static final int udp_data_chart = 2131300750;
        public static final int view_stub_ok = 2131300846;

        private id() {}
    }

    public static final class integer {
        public static final int dialog_accel_message_max_lines = 2131361802;

        private integer() {}
    }

    public static final class layout {
        public static final int acc_detail_ability_layout = 2131492892;
        public static final int acc_detail_action_bar = 2131492893;
        public static final int acc_detail_setting_layout = 2131492894;
        public static final int acc_detail_speed_accelerate_chart = 2131492895;
        public static final int acc_detail_speed_up_animation_layout = 2131492896;
        public static final int acc_prevent_stop_default_tutorial = 2131492897;
        public static final int acc_prevent_stop_huawei_tutorial = 2131492898;
        public static final int acc_prevent_stop_oppo_tutorial = 2131492899;
        public static final int acc_prevent_stop_vivo_tutorial = 2131492900;
        public static final int acc_prevent_stop_xiaomi_tutorial = 2131492901;
        public static final int acc_riot_item = 2131492902;
        public static final int accel_search_view = 2131492903;
        public static final int action_bar = 2131492904;
        public static final int action_bar_for_activity_exchange_history = 2131492905;
        public static final int action_bar_for_activity_message_view = 2131492906;
        public static final int action_bar_for_activity_set_nickname = 2131492907;
        public static final int action_bar_for_activity_web = 2131492908;
        public static final int action_bar_for_h5_game = 2131492909;
        public static final int action_bar_for_login = 2131492910;
        public static final int activity_acc_detail = 2131492911;
        public static final int activity_acc_prevent_tutorial = 2131492912;
        public static final int activity_accel_mode = 2131492913;
        public static final int activity_accel_tutorial = 2131492914;
        public static final int activity_choose_country_code = 2131492917;
        public static final int activity_choose_installed_app = 2131492918;
        public static final int activity_clean = 2131492919;
        public static final int activity_clean_install_package = 2131492920;
        public static final int activity_close_miui_optimize = 2131492921;
        public static final int activity_debug_main = 2131492922;
        public static final int activity_debugger_secondpage = 2131492923;
        public static final int activity_detect_internet = 2131492924;
        public static final int activity_error_log = 2131492926;
        public static final int activity_exchange_history = 2131492927;
        public static final int activity_faq = 2131492928;
        public static final int activity_game_details = 2131492929;
        public static final int activity_game_speed_diagnose_result = 2131492930;
        public static final int activity_game_speed_diagnosis = 2131492931;
        public static final int activity_general_setting = 2131492932;
        public static final int activity_growth_center = 2131492933;
        public static final int activity_growth_history = 2131492934;
        public static final int activity_history_orders = 2131492935;
        public static final int activity_install_guide = 2131492937;
        public static final int activity_install_outside = 2131492938;
        public static final int activity_installed = 2131492939;
        public static final int activity_jcc_recommend_lineup = 2131492940;
        public static final int activity_jpush_message = 2131492941;
        public static final int activity_main = 2131492943;
        public static final int activity_main_tab_layout = 2131492944;
        public static final int activity_main_tab_vip_layout = 2131492945;
        public static final int activity_memory_clean = 2131492946;
        public static final int activity_message = 2131492947;
        public static final int activity_message_view = 2131492948;
        public static final int activity_message_view_exception = 2131492949;
        public static final int activity_more = 2131492950;
        public static final int activity_my_operate = 2131492951;
        public static final int activity_notice = 2131492952;
        public static final int activity_one_click_pre_login = 2131492953;
        public static final int activity_one_key_guide = 2131492954;
        public static final int activity_point_center = 2131492956;
        public static final int activity_points_history = 2131492957;
        public static final int activity_search_game = 2131492958;
        public static final int activity_service_agreement = 2131492959;
        public static final int activity_set_nickname = 2131492960;
        public static final int activity_start = 2131492961;
        public static final int activity_tool_secondary = 2131492963;
        public static final int activity_tools = 2131492964;
        public static final int activity_user_account = 2131492965;
        public static final int activity_user_center = 2131492966;
        public static final int activity_user_setting = 2131492967;
        public static final int activity_video_cut = 2131492968;
        public static final int activity_vip = 2131492969;
        public static final int activity_vip_expire_remind = 2131492970;
        public static final int activity_vip_h5 = 2131492971;
        public static final int activity_web_limit_loading = 2131492972;
        public static final int activity_web_view = 2131492973;
        public static final int activity_wx_remind_course = 2131492974;
        public static final int area_show_item = 2131492975;
        public static final int auto_click_toast_overlay = 2131492978;
        public static final int bottom_custom_feedback_dialog = 2131493002;
        public static final int button_main = 2131493004;
        public static final int center_title_action_bar = 2131493005;
        public static final int change_phone_failed = 2131493006;
        public static final int charging_game_item_view = 2131493007;
        public static final int clean_install_package_item = 2131493008;
        public static final int clean_install_package_item_type = 2131493009;
        public static final int click_loot_single_click_overlay = 2131493010;
        public static final int close_miui_optimize_page_first = 2131493011;
        public static final int close_miui_optimize_page_second = 2131493012;
        public static final int dialog = 2131493032;
        public static final int dialog_accel_ability = 2131493033;
        public static final int dialog_accel_ability_checking = 2131493034;
        public static final int dialog_accel_bad_guide_layout = 2131493035;
        public static final int dialog_accel_foreign_game_intercept = 2131493036;
        public static final int dialog_accel_inland_game_intercept = 2131493037;
        public static final int dialog_accel_prompt = 2131493038;
        public static final int dialog_accelerated_full_screen = 2131493039;
        public static final int dialog_ad = 2131493040;
        public static final int dialog_anti_addiction_tip = 2131493041;
        public static final int dialog_area_select = 2131493042;
        public static final int dialog_bind_fail_of_has_bind_history_layout = 2131493044;
        public static final int dialog_bottom_chose_item = 2131493045;
        public static final int dialog_common_alert_with_tips = 2131493046;
        public static final int dialog_common_radio_button = 2131493048;
        public static final int dialog_continue_buy = 2131493049;
        public static final int dialog_continue_watch_layout = 2131493050;
        public static final int dialog_data_file_install_permission = 2131493051;
        public static final int dialog_download_console_app = 2131493052;
        public static final int dialog_download_disclaimer = 2131493053;
        public static final int dialog_download_google_installer = 2131493054;
        public static final int dialog_download_xmbox_app = 2131493055;
        public static final int dialog_dual_wifi_setting_custom_layout = 2131493056;
        public static final int dialog_exchange_sf_coupon_fail = 2131493057;
        public static final int dialog_exchange_sf_coupon_success = 2131493058;
        public static final int dialog_feedback_success = 2131493059;
        public static final int dialog_fps_permission = 2131493060;
        public static final int dialog_fragment_vip_explain = 2131493061;
        public static final int dialog_free_vip_exchange_fail_layout = 2131493062;
        public static final int dialog_free_vip_notify = 2131493063;
        public static final int dialog_game_reserve_iscancel = 2131493064;
        public static final int dialog_game_reserve_succeed = 2131493065;
        public static final int dialog_google_installer = 2131493066;
        public static final int dialog_grab_bag_permission_layout = 2131493067;
        public static final int dialog_growth_upgrade = 2131493068;
        public static final int dialog_growth_upgrade_content = 2131493069;
        public static final int dialog_guide_login = 2131493070;
        public static final int dialog_hearth_stone_permission = 2131493071;
        public static final int dialog_hs_reconnect_permission = 2131493072;
        public static final int dialog_huawei_login = 2131493073;
        public static final int dialog_jcc_accel_hint = 2131493074;

        public static final int dialog_jcc_permission = 0x7f0c00d3;
        public static final int dialog_jcc_season_select = 0x7f0c00d4;
        public static final int dialog_layout_link_accel_failed = 0x7f0c00d5;
        public static final int dialog_lead_to_free_vip_image = 0x7f0c00d6;
        public static final int dialog_lead_to_free_vip_normal = 0x7f0c00d7;
        public static final int dialog_letter_hint = 0x7f0c00d8;
        public static final int dialog_login_privacy_guide_layout = 0x7f0c00d9;
        public static final int dialog_lol_upgrade = 0x7f0c00da;
        public static final int dialog_manage_all_file_permission = 0x7f0c00db;
        public static final int dialog_media_permission_remind = 0x7f0c00dc;
        public static final int dialog_member_privilege_detail = 0x7f0c00dd;
        public static final int dialog_moba_guide_line_permission = 0x7f0c00de;
        public static final int dialog_mode_not_effect = 0x7f0c00df;
        public static final int dialog_no_title_main_content = 0x7f0c00e0;
        public static final int dialog_notification = 0x7f0c00e1;
        public static final int dialog_obb_file_install_permission = 0x7f0c00e2;
        public static final int dialog_open_mobile_network = 0x7f0c00e3;
        public static final int dialog_open_screen = 0x7f0c00e4;
        public static final int dialog_pay_mode = 0x7f0c00e5;
        public static final int dialog_pay_result = 0x7f0c00e6;
        public static final int dialog_pay_wall = 0x7f0c00e7;
        public static final int dialog_privacy_statement_layout = 0x7f0c00e8;
        public static final int dialog_real_name_auth = 0x7f0c00e9;
        public static final int dialog_real_name_auth_fail = 0x7f0c00ea;
        public static final int dialog_real_name_auth_success = 0x7f0c00eb;
        public static final int dialog_request_camera_permission = 0x7f0c00ec;
        public static final int dialog_resource_download_mode_select = 0x7f0c00ed;
        public static final int dialog_select_accel_mode = 0x7f0c00ee;
        public static final int dialog_space_google_login_guide_layout = 0x7f0c00ef;
        public static final int dialog_space_guide_layout = 0x7f0c00f0;
        public static final int dialog_space_meizu_layout = 0x7f0c00f1;
        public static final int dialog_system_usage_permission = 0x7f0c00f2;
        public static final int dialog_task_finished_reminder = 0x7f0c00f3;
        public static final int dialog_trade_fail = 0x7f0c00f4;
        public static final int dialog_translate_buy_explain_dialog = 0x7f0c00f5;
        public static final int dialog_translate_count = 0x7f0c00f6;
        public static final int dialog_translate_permission = 0x7f0c00f7;
        public static final int dialog_transparent_image = 0x7f0c00f8;
        public static final int dialog_upgrade = 0x7f0c00f9;
        public static final int dialog_upgrade_ctrl = 0x7f0c00fa;
        public static final int dialog_vertical = 0x7f0c00fb;
        public static final int dialog_video_watch_foreign_game = 0x7f0c00fc;
        public static final int dialog_vip_purchase_guide = 0x7f0c00fd;
        public static final int dialog_vip_purchase_guide_whole_bg = 0x7f0c00fe;
        public static final int dialog_xjy_fail_layout = 0x7f0c0100;
        public static final int dialog_xjy_loading_layout = 0x7f0c0101;
        public static final int dialog_xjy_success_layout = 0x7f0c0102;
        public static final int empty_view = 0x7f0c0104;
        public static final int float_guide_line_action_view = 0x7f0c0105;
        public static final int float_guide_line_edit_delete = 0x7f0c0106;
        public static final int float_guide_line_hero_delete_confirm_page = 0x7f0c0107;
        public static final int float_guide_line_hero_edit_page = 0x7f0c0108;
        public static final int float_guide_line_hero_select_page = 0x7f0c0109;
        public static final int float_guide_line_horizontal_line_edit_page = 0x7f0c010a;
        public static final int float_guide_line_line_delete_confirm_page = 0x7f0c010b;
        public static final int float_guide_line_oval_line_edit = 0x7f0c010c;
        public static final int float_guide_line_tutorial = 0x7f0c010d;
        public static final int float_guide_line_vertical_line_edit_page = 0x7f0c010e;
        public static final int float_guides_show_layout = 0x7f0c010f;
        public static final int float_jcc_comp_layout = 0x7f0c0110;
        public static final int float_jcc_select_layout = 0x7f0c0111;
        public static final int float_loot_operation_panel_view = 0x7f0c0112;
        public static final int fragment_acc_detail = 0x7f0c0113;
        public static final int fragment_acc_report = 0x7f0c0114;
        public static final int fragment_acc_report_bottom_view = 0x7f0c0115;
        public static final int fragment_acc_report_chart_view = 0x7f0c0116;
        public static final int fragment_acc_report_top_view = 0x7f0c0117;
        public static final int fragment_all_game = 0x7f0c0118;
        public static final int fragment_change_phone = 0x7f0c0119;
        public static final int fragment_debug_00 = 0x7f0c011a;
        public static final int fragment_debug_00_listitem = 0x7f0c011b;
        public static final int fragment_debug_01 = 0x7f0c011c;
        public static final int fragment_debug_02 = 0x7f0c011d;
        public static final int fragment_debug_03 = 0x7f0c011e;
        public static final int fragment_debug_04 = 0x7f0c011f;
        public static final int fragment_debug_05 = 0x7f0c0120;
        public static final int fragment_debug_06 = 0x7f0c0121;
        public static final int fragment_debug_07 = 0x7f0c0122;
        public static final int fragment_debugger_notice_accel_result = 0x7f0c0123;
        public static final int fragment_debugger_ping = 0x7f0c0124;
        public static final int fragment_double_link_tutorial = 0x7f0c0125;
        public static final int fragment_dream_guide = 0x7f0c0126;
        public static final int fragment_dual_wifi_tutorial = 0x7f0c0127;
        public static final int fragment_game_charging = 0x7f0c0128;
        public static final int fragment_game_moment_operation = 0x7f0c0129;
        public static final int fragment_game_moment_dalvolin = 0x7f0c012a;
        public static final int fragment_game_moment_tutorial = 0x7f0c012b;
        public static final int fragment_game_recycleview = 0x7f0c012c;
        public static final int fragment_game_register = 0x7f0c012d;
        public static final int fragment_game_reserve = 0x7f0c012e;
        public static final int fragment_gamelist_loading_ui = 0x7f0c012f;
        public static final int fragment_general = 0x7f0c0130;
        public static final int fragment_h5_game = 0x7f0c0131;
        public static final int fragment_little_game_center = 0x7f0c0132;
        public static final int fragment_main = 0x7f0c0133;
        public static final int fragment_mine = 0x7f0c0134;
        public static final int fragment_password_login = 0x7f0c0135;
        public static final int fragment_register_bind_finish = 0x7f0c0136;
        public static final int fragment_switch_accel = 0x7f0c0137;
        public static final int fragment_team_competition = 0x7f0c0138;
        public static final int fragment_three_channel_tutorial = 0x7f0c0139;
        public static final int fragment_translate = 0x7f0c013a;
        public static final int fragment_user_fast_entry = 0x7f0c013b;
        public static final int fragment_user_login = 0x7f0c013c;
        public static final int fragment_user_login_way = 0x7f0c013d;
        public static final int fragment_user_reset_password = 0x7f0c013e;
        public static final int fragment_verifycode_input = 0x7f0c013f;
        public static final int fragment_vip = 0x7f0c0140;
        public static final int fragment_vip_action_bar = 0x7f0c0141;
        public static final int fragment_vip_h5 = 0x7f0c0142;
        public static final int front_sight_color_item = 0x7f0c0143;
        public static final int front_sight_type_item = 0x7f0c0144;
        public static final int game_accel_detail_view = 0x7f0c0145;
        public static final int game_accel_report_view = 0x7f0c0146;
        public static final int game_detail_tool_page_layout = 0x7f0c0147;
        public static final int game_detail_tools_item = 0x7f0c0148;
        public static final int game_diagnose_result_item = 0x7f0c0149;
        public static final int game_foot = 0x7f0c014a;
        public static final int game_message_list_child_view = 0x7f0c014b;
        public static final int game_message_list_widget = 0x7f0c014c;
        public static final int game_message_list_widget_left = 0x7f0c014d;
        public static final int game_message_target_tutorial_widget = 0x7f0c014e;
        public static final int game_message_target_widget = 0x7f0c014f;
        public static final int game_message_tutorial_widget = 0x7f0c0150;
        public static final int game_message_widget = 0x7f0c0151;
        public static final int game_moment_remind_view = 0x7f0c0152;
        public static final int game_tools_item = 0x7f0c0153;
        public static final int general_tool_list_item = 0x7f0c0154;
        public static final int goose_duck_role_list = 0x7f0c0155;
        public static final int guide_line_line_edit_view = 0x7f0c0156;
        public static final int hearthstone_card_list_layout = 0x7f0c0157;
        public static final int image_game_icon = 0x7f0c0191;
        public static final int include_fragment_game_recyclerview = 0x7f0c0192;
        public static final int item_accel_ability_lead_view = 0x7f0c0193;
        public static final int item_all_game = 0x7f0c0194;
        public static final int item_choose_installed_apk = 0x7f0c0195;
        public static final int item_country_code_content = 0x7f0c0196;
        public static final int item_exchange_history = 0x7f0c0197;
        public static final int item_file_copy_message = 0x7f0c0198;
        public static final int item_game_ad = 0x7f0c0199;
        public static final int item_game_details_screenshot = 0x7f0c019a;
        public static final int item_game_details_tutorial = 0x7f0c019b;
        public static final int item_game_list_banner = 0x7f0c019c;
        public static final int item_game_list_empty_games = 0x7f0c019d;
        public static final int item_game_list_hot = 0x7f0c019e;
        public static final int item_game_list_tools = 0x7f0c019f;
        public static final int item_game_message_list = 0x7f0c01a0;
        public static final int item_game_message_list_tab = 0x7f0c01a1;
        public static final int item_game_moment_page_type_title = 0x7f0c01a2;
        public static final int item_game_moment_screen_record = 0x7f0c01a3;
        public static final int item_growth_history = 0x7f0c01a4;
        public static final int item_growth_history_title = 0x7f0c01a5;
        public static final int item_growth_history_value = 0x7f0c01a6;
        public static final int item_growth_level = 0x7f0c01a7;
        public static final int item_growth_privilege = 0x7f0c01a8;
        public static final int item_growth_task = 0x7f0c01a9;
        public static final int item_history_order = 0x7f0c01aa;
        public static final int item_hot_game_header = 0x7f0c01ab;
        public static final int item_hot_game_normal = 0x7f0c01ac;
        public static final int item_installed = 0x7f0c01ad;
        public static final int item_jcc_hero_icon = 0x7f0c01ae;
        public static final int item_jcc_in_activity_lineup = 0x7f0c01af;
        public static final int item_jcc_in_float_window_lineup = 0x7f0c01b0;
        public static final int item_jcc_season_select = 0x7f0c01b1;
        public static final int item_main_game = 0x7f0c01b2;
        public static final int item_main_game_info_plugin_part = 0x7f0c01b3;
        public static final int item_main_game_info_res_download_part = 0x7f0c01b4;
        public static final int item_main_goose_duck_plugin_part = 0x7f0c01b5;
        public static final int item_main_one_key_change_part = 0x7f0c01b6;
        public static final int item_message = 0x7f0c01b7;
        public static final int item_message_contract = 0x7f0c01b8;
        public static final int item_moba_hero = 0x7f0c01b9;
        public static final int item_moba_hero_hide = 0x7f0c01ba;
        public static final int item_moba_line = 0x7f0c01bb;
        public static final int item_points_history = 0x7f0c01bc;
        public static final int item_pop_windows_list = 0x7f0c01bd;
        public static final int item_role_duck_name = 0x7f0c01be;
        public static final int item_role_goose_name = 0x7f0c01bf;
        public static final int item_role_neutral_name = 0x7f0c01c0;
        public static final int item_search_history = 0x7f0c01c1;
        public static final int item_single_product_test_a = 0x7f0c01c2;
        public static final int item_single_product_test_b = 0x7f0c01c3;
        public static final int item_tool_entry_in_main_page = 0x7f0c01c4;
        public static final int item_vip_privilege = 0x7f0c01c5;
        public static final int item_vip_privilege_dialog = 0x7f0c01c6;
        public static final int item_vip_privilege_list = 0x7f0c01c7;
        public static final int jcc_edit_heroes_view = 0x7f0c01c8;
        public static final int jcc_remmend_lineup_list = 0x7f0c01c9;
        public static final int layout_accel_mode_athletics_testb = 0x7f0c0286;
        public static final int layout_accel_mode_ordinary_testb = 0x7f0c0287;
        public static final int layout_accel_mode_stable_testb = 0x7f0c0288;
        public static final int layout_auto_click_panel_small_view = 0x7f0c0289;
        public static final int layout_base_step_view = 0x7f0c028a;
        public static final int layout_coupon_of_question = 0x7f0c0292;
        public static final int layout_default_request = 0x7f0c0293;
        public static final int layout_discount_coupon_float_view = 0x7f0c0294;
        public static final int layout_download_progress = 0x7f0c0295;
        public static final int layout_feed_ad = 0x7f0c0297;
        public static final int layout_fps_crosshair = 0x7f0c0298;
        public static final int layout_front_sight_aciton_view = 0x7f0c0299;
        public static final int layout_front_sight_float_ball_view = 0x7f0c029a;
        public static final int layout_front_sight_show_view = 0x7f0c029b;
        public static final int layout_front_splash_ad = 0x7f0c029c;
        public static final int layout_game_chinese_res_download_progress = 0x7f0c029d;
        public static final int layout_game_details_accel_progress = 0x7f0c029e;
        public static final int layout_game_details_button = 0x7f0c029f;
        public static final int layout_game_details_content = 0x7f0c02a0;
        public static final int layout_game_details_default = 0x7f0c02a1;
        public static final int layout_game_details_game_res_download = 0x7f0c02a2;
        public static final int layout_game_details_proclamation = 0x7f0c02a3;
        public static final int layout_game_details_screenshot = 0x7f0c02a4;
        public static final int layout_game_details_tools = 0x7f0c02a5;
        public static final int layout_game_details_tutorial = 0x7f0c02a6;
        public static final int layout_game_details_update = 0x7f0c02a7;
        public static final int layout_game_download = 0x7f0c02a8;
        public static final int layout_game_hanhua_entry = 0x7f0c02a9;
        public static final int layout_game_moment_float_view = 0x7f0c02aa;
        public static final int layout_game_resource_download_progress = 0x7f0c02ab;
        public static final int layout_goose_confirm_float_view = 0x7f0c02ac;
        public static final int layout_goose_duck_float_view = 0x7f0c02ad;
        public static final int layout_goose_duck_unfold_view = 0x7f0c02ae;
        public static final int layout_goose_duck_unfold_view_rotate = 0x7f0c02af;
        public static final int layout_goose_location_float_view = 0x7f0c02b0;
        public static final int layout_goose_role_float_view = 0x7f0c02b1;
        public static final int layout_grab_bag = 0x7f0c02b2;
        public static final int layout_hearthstone_marker_entry = 0x7f0c02b3;
        public static final int layout_hearthstone_reconnect = 0x7f0c02b4;
        public static final int layout_hs_card_list_item = 0x7f0c02b5;
        public static final int layout_hs_reconnect_float_view = 0x7f0c02b6;
        public static final int layout_hs_reconnect_hint_view = 0x7f0c02b7;
        public static final int layout_hsmarker_card_detail_view = 0x7f0c02b8;
        public static final int layout_hsmarker_float_view = 0x7f0c02b9;
        public static final int layout_identify_result_watting = 0x7f0c02ba;
        public static final int layout_item_button = 0x7f0c02bb;
        public static final int layout_jcc_activity_web_view_exception = 0x7f0c02bc;
        public static final int layout_jcc_edit_hero_item = 0x7f0c02bd;
        public static final int layout_jcc_float_ball = 0x7f0c02be;
        public static final int layout_jcc_float_comp = 0x7f0c02bf;
        public static final int layout_jcc_float_loading = 0x7f0c02c0;
        public static final int layout_jcc_float_window_web_view_exception = 0x7f0c02c1;
        public static final int layout_jcc_hero_edit_icon_item = 0x7f0c02c2;
        public static final int layout_jcc_recognize_item = 0x7f0c02c3;
        public static final int layout_jcc_recommend_empty_view = 0x7f0c02c4;
        public static final int layout_jcc_strategy_entrance = 0x7f0c02c5;
        public static final int layout_jzvd_video = 0x7f0c02c6;
        public static final int layout_link_accel_dialog_waiting = 0x7f0c02c7;
        public static final int layout_login_guide_float_view = 0x7f0c02c8;
        public static final int layout_loot_template_run_ball_view = 0x7f0c02c9;
        public static final int layout_message_verify_code = 0x7f0c02ca;
        public static final int layout_moba_guide = 0x7f0c02cb;
        public static final int layout_moba_line_float_ball_view = 0x7f0c02cc;
        public static final int layout_notice_img = 0x7f0c02cd;
        public static final int layout_notice_mix = 0x7f0c02ce;
        public static final int layout_notice_text = 0x7f0c02cf;
        public static final int layout_one_click_login = 0x7f0c02d0;
        public static final int layout_password = 0x7f0c02d1;
        public static final int layout_pay_network_disabled = 0x7f0c02d2;
        public static final int layout_pay_result_failed = 0x7f0c02d3;
        public static final int layout_pay_result_succeed = 0x7f0c02d4;
        public static final int layout_pay_result_succeed_svip = 0x7f0c02d5;
        public static final int layout_pay_result_succeed_vip = 0x7f0c02d6;
        public static final int layout_pay_result_watting = 0x7f0c02d7;
        public static final int layout_pay_result_watting_without_text = 0x7f0c02d8;
        public static final int layout_plugin_action_button = 0x7f0c02d9;
        public static final int layout_plugin_entry_view = 0x7f0c02da;
        public static final int layout_plugin_view = 0x7f0c02db;
        public static final int layout_questionnaire = 0x7f0c02dc;
        public static final int layout_questionnaire_select = 0x7f0c02dd;
        public static final int layout_questionnaire_star = 0x7f0c02de;
        public static final int layout_recycler_view_base_step_view = 0x7f0c02df;
        public static final int layout_riot_accel_view = 0x7f0c02e0;
        public static final int layout_search = 0x7f0c02e2;
        public static final int layout_search_history = 0x7f0c02e3;
        public static final int layout_setting_item_view = 0x7f0c02e4;
        public static final int layout_setting_section_view = 0x7f0c02e5;
        public static final int layout_share = 0x7f0c02e6;
        public static final int layout_share_img_points = 0x7f0c02e7;
        public static final int layout_snack_bar = 0x7f0c02e8;
        public static final int layout_space_action_button = 0x7f0c02e9;
        public static final int layout_space_game_list_view = 0x7f0c02ea;
        public static final int layout_space_games = 0x7f0c02eb;
        public static final int layout_space_main_page = 0x7f0c02ec;
        public static final int layout_space_proclamation = 0x7f0c02ed;
        public static final int layout_splash_ad = 0x7f0c02ee;
        public static final int layout_stop_accel = 0x7f0c02ef;
        public static final int layout_switch_setting_item_view = 0x7f0c02f0;
        public static final int layout_template_edit_page = 0x7f0c02f1;
        public static final int layout_translate_error_float_view = 0x7f0c02f2;
        public static final int layout_translate_float_view = 0x7f0c02f3;
        public static final int layout_user_reset_password_01 = 0x7f0c02f4;
        public static final int layout_user_reset_password_02 = 0x7f0c02f5;
        public static final int layout_userinfo_vip = 0x7f0c02f6;
        public static final int layout_vip_float_view = 0x7f0c02f7;
        public static final int layout_vip_info_update_failed = 0x7f0c02f8;
        public static final int layout_vip_userinfo_b = 0x7f0c02f9;
        public static final int layout_web_view = 0x7f0c02fb;
        public static final int layout_web_view_exception = 0x7f0c02fc;
        public static final int left_action_bar_for_login = 0x7f0c02fd;
        public static final int load_more_footer = 0x7f0c02ff;
        public static final int multi_layer_image_view = 0x7f0c032d;
        public static final int native_common_medium_template = 0x7f0c032e;
        public static final int native_image_only_template = 0x7f0c032f;
        public static final int native_small_image_template = 0x7f0c0330;
        public static final int native_three_images_template = 0x7f0c0331;
        public static final int native_with_app_download_btn_template = 0x7f0c0332;
        public static final int network_improve_suggest_item = 0x7f0c0333;
        public static final int notification_gameaccel_result = 0x7f0c0336;
        public static final int one_key_item = 0x7f0c0344;
        public static final int phone_and_countrycode = 0x7f0c0346;
        public static final int phone_and_password = 0x7f0c0347;
        public static final int plugin_download_item = 0x7f0c035d;
        public static final int product_page = 0x7f0c035e;
        public static final int register_game_item_view = 0x7f0c0367;
        public static final int reserve_game_item_view = 0x7f0c0368;
        public static final int rv_feed_back_pop_windows = 0x7f0c036a;
        public static final int search_tail_view = 0x7f0c036b;
        public static final int space_game_item = 0x7f0c040e;
        public static final int space_game_list_item = 0x7f0c040f;
        public static final int stable_or_athletics_mode_tutorial = 0x7f0c0411;
        public static final int tool_little_game_title_bar = 0x7f0c0469;
        public static final int tool_title_bar = 0x7f0c046a;
        public static final int translate_error_action_float_view = 0x7f0c046b;
        public static final int translate_error_action_float_view_portrait = 0x7f0c046c;
        public static final int translate_result_view = 0x7f0c046d;
        public static final int vip_view_buy = 0x7f0c0481;
        public static final int vip_view_buy_b = 0x7f0c0482;
        public static final int vip_view_pager_product = 0x7f0c0483;

        private layout() {}
    }

    public static final class mipmap {
        public static final int game_ad_horn = 0x7f0e0010;
        public static final int game_count_down = 0x7f0e0011;
        public static final int huawei_logo = 0x7f0e0012;
        public static final int icon_download_console_app_accel = 0x7f0e0013;
        public static final int icon_download_console_app_console = 0x7f0e0014;
        public static final int icon_download_console_app_three_side = 0x7f0e0015;
        public static final int icon_message = 0x7f0e0016;
        public static final int icon_no_message = 0x7f0e0017;
        public static final int icon_server_location = 0x7f0e0018;
        public static final int install_successful = 0x7f0e0019;
        public static final int limit_time_free_icon = 0x7f0e001a;
        public static final int limit_time_free_label = 0x7f0e001b;
        public static final int vip_order = 0x7f0e001e;
        public static final int white_progress = 0x7f0e001f;
        public static final int xunyou_gamemaster = 0x7f0e0020;
        public static final int xunyou_gamemaster_majia = 0x7f0e0021;
        public static final int xunyou_small_icon = 0x7f0e0022;

        private mipmap() {}
    }

    public static final class raw {
        public static final int keep = 0x7f100002;

        private raw() {}
    }

    public static final class string {
        public static final int ability_lead_dual_link_sub_title = 0x7f11002a;
        public static final int ability_lead_dual_link_title = 0x7f11002b;
        public static final int ability_lead_dual_wifi_sub_title = 0x7f11002c;
        public static final int ability_lead_dual_wifi_title = 0x7f11002d;
        public static final int ability_lead_effective = 0x7f11002e;
        public static final int ability_lead_go_setting = 0x7f11002f;
        public static final int ability_lead_go_vip = 0x7f110030;
        public static final int ability_lead_mobile_first_sub_title = 0x7f110031;
        public static final int ability_lead_mobile_first_title = 0x7f110032;
        public static final int ability_lead_special_accel_channel_sub_title = 0x7f110033;
        public static final int ability_lead_special_accel_channel_title = 0x7f110034;
        public static final int ability_lead_third_path_sub_title = 0x7f110035;
        public static final int ability_lead_third_path_title = 0x7f110036;
        public static final int about_weibo_no = 0x7f110037;
        public static final int about_weixin_copy = 0x7f110038;
        public static final int accel_ability_toast_no_net = 0x7f110039;
        public static final int accel_bad_dialog_content = 0x7f11003a;
        public static final int accel_bad_dialog_title = 0x7f11003b;
        public static final int accel_detail_guide_dialog_open_wifi_4g_content = 0x7f11003c;
        public static final int accel_detail_guide_dialog_open_wifi_4g_no_more = 0x7f11003d;
        public static final int accel_detail_guide_dialog_open_wifi_4g_title = 0x7f11003e;
        public static final int accel_detail_net_delay = 0x7f11003f;
        public static final int accel_detail_speed_up = 0x7f110040;
        public static final int accel_notify_accel_action_button = 0x7f110041;
        public static final int accel_notify_accel_mode_athletics = 0x7f110042;
        public static final int accel_notify_accel_mode_ordinary = 0x7f110043;
        public static final int accel_notify_accel_mode_stable = 0x7f110044;
        public static final int accelerate_time_h = 0x7f110045;
        public static final int accelerate_time_m = 0x7f110046;
        public static final int account_action_next_step = 0x7f110047;
        public static final int account_action_reset_password = 0x7f110048;
        public static final int account_action_result_change_phone_failed = 0x7f110049;
        public static final int account_action_result_change_phone_failed_have_changed = 0x7f11004a;
        public static final int account_action_result_change_phone_succeed = 0x7f11004b;
        public static final int account_action_result_completed = 0x7f11004c;
        public static final int account_action_result_login_failed = 0x7f11004d;
        public static final int account_action_retrieve_password = 0x7f11004e;
        public static final int account_action_set_password = 0x7f11004f;

        public static final int account_action_text_modify_password = 0x7f110050;

        public static final int account_action_text_set_password = 0x7f110051;

        public static final int account_action_title_bind_phone = 0x7f110052;

        public static final int account_action_title_change_phone_number = 0x7f110053;

        public static final int account_action_title_login = 0x7f110054;

        public static final int account_action_title_login_way = 0x7f110055;

        public static final int account_action_title_register = 0x7f110056;

        public static final int account_button_title_bind = 0x7f110057;

        public static final int account_message_about_password_info = 0x7f11005b;

        public static final int account_message_account_not_exist = 0x7f11005c;

        public static final int account_message_account_password_error = 0x7f11005d;

        public static final int account_message_already_register = 0x7f11005e;

        public static final int account_message_be_frozen = 0x7f11005f;

        public static final int account_message_bind_failed = 0x7f110060;

        public static final int account_message_bind_success = 0x7f110061;

        public static final int account_message_code_error = 0x7f110062;

        public static final int account_message_code_invalid = 0x7f110063;

        public static final int account_message_code_invalid_retry = 0x7f110064;

        public static final int account_message_info_verify_error = 0x7f110065;

        public static final int account_message_info_verify_failed = 0x7f110066;

        public static final int account_message_password_error = 0x7f110067;

        public static final int account_message_password_modify_failed = 0x7f110068;

        public static final int account_message_password_modify_succeed = 0x7f110069;

        public static final int account_message_password_setting_failed = 0x7f11006a;

        public static final int account_message_password_setting_succeed = 0x7f11006b;

        public static final int account_message_password_written_error = 0x7f11006c;

        public static final int account_message_phone_already_bind = 0x7f11006d;

        public static final int account_message_register_failed = 0x7f11006e;

        public static final int account_message_result_failed = 0x7f11006f;

        public static final int account_message_result_succeed = 0x7f110070;

        public static final int account_message_server_error = 0x7f110071;

        public static final int account_message_server_exception_retry = 0x7f110072;

        public static final int account_message_succeed_result = 0x7f110073;

        public static final int account_message_unbind_failed_with_code = 0x7f110074;

        public static final int account_message_unbind_success = 0x7f110075;

        public static final int account_message_user_unavailable_frozen = 0x7f110076;

        public static final int account_message_verify_code_error = 0x7f110077;

        public static final int account_message_verify_code_exception = 0x7f110078;

        public static final int account_message_welcome_back = 0x7f110079;

        public static final int account_text_input_new_password = 0x7f11007a;

        public static final int account_text_input_old_password = 0x7f11007b;

        public static final int action_bar_activity_web_share = 0x7f11007c;

        public static final int action_button_acc = 0x7f11007d;

        public static final int action_button_common_acc = 0x7f11007e;

        public static final int action_button_common_download = 0x7f11007f;

        public static final int action_button_common_install = 0x7f110080;

        public static final int action_button_common_update = 0x7f110081;

        public static final int action_button_continue_download = 0x7f110082;

        public static final int action_button_continue_update = 0x7f110083;

        public static final int action_button_download = 0x7f110084;

        public static final int action_button_importable = 0x7f110085;

        public static final int action_button_importing = 0x7f110086;

        public static final int action_button_in_install = 0x7f110087;

        public static final int action_button_install = 0x7f110088;

        public static final int action_button_uninstall = 0x7f110089;

        public static final int action_button_update = 0x7f11008a;

        public static final int activity_acc_prevent_stop_default_tutorial_part_1_text_1 = 0x7f11008b;

        public static final int activity_acc_prevent_stop_default_tutorial_part_1_text_2 = 0x7f11008c;

        public static final int activity_acc_prevent_stop_default_tutorial_part_2_text_1 = 0x7f11008d;

        public static final int activity_acc_prevent_stop_default_tutorial_part_2_text_2 = 0x7f11008e;

        public static final int activity_acc_prevent_stop_default_tutorial_part_3_text_1 = 0x7f11008f;

        public static final int activity_acc_prevent_stop_default_tutorial_part_3_text_2 = 0x7f110090;

        public static final int activity_acc_prevent_stop_default_tutorial_part_4_text_1 = 0x7f110091;

        public static final int activity_acc_prevent_stop_default_tutorial_part_4_text_2 = 0x7f110092;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_1_text_1 = 0x7f110093;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_1_text_2 = 0x7f110094;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_1_text_3 = 0x7f110095;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_2_text_1 = 0x7f110096;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_2_text_2 = 0x7f110097;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_3_text_1 = 0x7f110098;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_3_text_2 = 0x7f110099;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_3_text_3 = 0x7f11009a;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_4_text_1 = 0x7f11009b;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_4_text_2 = 0x7f11009c;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_1_text_1 = 0x7f11009d;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_1_text_2 = 0x7f11009e;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_1_text_3 = 0x7f11009f;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_1_text_4 = 0x7f1100a0;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_2_text_1 = 0x7f1100a1;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_2_text_2 = 0x7f1100a2;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_3_text_1 = 0x7f1100a3;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_3_text_2 = 0x7f1100a4;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_3_text_3 = 0x7f1100a5;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_4_text_1 = 0x7f1100a6;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_4_text_2 = 0x7f1100a7;

        public static final int activity_acc_prevent_stop_tutorial_contact_the_customer_service = 0x7f1100a8;

        public static final int activity_acc_prevent_stop_tutorial_go_setting = 0x7f1100a9;

        public static final int activity_acc_prevent_stop_tutorial_memory = 0x7f1100aa;

        public static final int activity_acc_prevent_stop_tutorial_title_1 = 0x7f1100ab;

        public static final int activity_acc_prevent_stop_tutorial_title_2 = 0x7f1100ac;

        public static final int activity_acc_prevent_stop_tutorial_title_3 = 0x7f1100ad;

        public static final int activity_acc_prevent_stop_tutorial_title_4 = 0x7f1100ae;

        public static final int activity_acc_prevent_stop_tutorial_title_5 = 0x7f1100af;

        public static final int activity_acc_prevent_stop_tutorial_unsolved_problem = 0x7f1100b0;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_1_text_1 = 0x7f1100b1;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_1_text_2 = 0x7f1100b2;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_1_text_3 = 0x7f1100b3;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_1_text_4 = 0x7f1100b4;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_2_text_1 = 0x7f1100b5;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_2_text_2 = 0x7f1100b6;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_1_text_1 = 0x7f1100b7;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_1_text_2 = 0x7f1100b8;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_1_text_3 = 0x7f1100b9;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_2_text_1 = 0x7f1100ba;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_2_text_2 = 0x7f1100bb;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_3_text_1 = 0x7f1100bc;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_3_text_2 = 0x7f1100bd;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_4_text_1 = 0x7f1100be;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_4_text_2 = 0x7f1100bf;

        public static final int activity_accel_ability_about = 0x7f1100c0;

        public static final int activity_accel_tutorial_dual_link_title = 0x7f1100c1;

        public static final int activity_accel_tutorial_dual_wifi_title = 0x7f1100c2;

        public static final int activity_accel_tutorial_question_feedback = 0x7f1100c3;

        public static final int activity_accel_tutorial_set_btn = 0x7f1100c4;

        public static final int activity_accel_tutorial_three_channel_title = 0x7f1100c5;

        public static final int activity_business_card_upload_picture_illegal_toast = 0x7f1100c6;

        public static final int activity_choose_installed_app_loading = 0x7f1100c7;

        public static final int activity_choose_installed_app_title = 0x7f1100c8;

        public static final int activity_choose_instelled_app_item = 0x7f1100c9;

        public static final int activity_clean_action_bar_text = 0x7f1100ca;

        public static final int activity_clean_btn_clean_install_package = 0x7f1100cb;

        public static final int activity_clean_btn_clean_ram = 0x7f1100cc;

        public static final int activity_clean_default_install_package_num = 0x7f1100cd;

        public static final int activity_clean_install_package = 0x7f1100ce;

        public static final int activity_clean_install_package_num = 0x7f1100cf;

        public static final int activity_clean_install_package_title = 0x7f1100d0;

        public static final int activity_clean_packages_button = 0x7f1100d1;

        public static final int activity_clean_packages_version_name = 0x7f1100d2;

        public static final int activity_clean_ram = 0x7f1100d3;

        public static final int activity_clean_scan_grade_desc = 0x7f1100d4;

        public static final int activity_clean_scanning = 0x7f1100d5;

        public static final int activity_clean_status_good = 0x7f1100d6;

        public static final int activity_detect_internet_bt_msg = 0x7f1100d7;

        public static final int activity_detect_internet_bt_msg_1 = 0x7f1100d8;

        public static final int activity_detect_internet_connect = 0x7f1100d9;

        public static final int activity_detect_internet_current_internet = 0x7f1100da;

        public static final int activity_detect_internet_signal = 0x7f1100db;

        public static final int activity_detect_internet_tips_1 = 0x7f1100dc;

        public static final int activity_detect_internet_tips_2 = 0x7f1100dd;

        public static final int activity_detect_internet_tips_3 = 0x7f1100de;

        public static final int activity_detect_internet_tips_conn_internet_fail = 0x7f1100df;

        public static final int activity_detect_internet_tips_conn_internet_success = 0x7f1100e0;

        public static final int activity_detect_internet_toast_2 = 0x7f1100e1;

        public static final int activity_game_detail_accel_progress_title_fail = 0x7f1100e3;

        public static final int activity_game_detail_accel_progress_title_start = 0x7f1100e4;

        public static final int activity_game_detail_accel_progress_title_success = 0x7f1100e5;

        public static final int activity_game_detail_accel_report = 0x7f1100e6;

        public static final int activity_game_detail_accelerated_remind = 0x7f1100e7;

        public static final int activity_game_detail_check_accel_detail = 0x7f1100e8;

        public static final int activity_game_detail_login_remind = 0x7f1100e9;

        public static final int activity_game_detail_restart_accel = 0x7f1100ea;

        public static final int activity_game_speed_diagnosis_chart_no_data = 0x7f1100eb;

        public static final int activity_game_speed_diagnosis_chart_unit = 0x7f1100ec;

        public static final int activity_game_speed_diagnosis_detail = 0x7f1100ed;

        public static final int activity_game_speed_diagnosis_main_suggest_0 = 0x7f1100ee;

        public static final int activity_game_speed_diagnosis_main_suggest_1 = 0x7f1100ef;

        public static final int activity_game_speed_diagnosis_main_suggest_10 = 0x7f1100f0;

        public static final int activity_game_speed_diagnosis_main_suggest_2 = 0x7f1100f1;

        public static final int activity_game_speed_diagnosis_main_suggest_3 = 0x7f1100f2;

        public static final int activity_game_speed_diagnosis_main_suggest_4 = 0x7f1100f3;

        public static final int activity_game_speed_diagnosis_main_suggest_5 = 0x7f1100f4;

        public static final int activity_game_speed_diagnosis_main_suggest_6 = 0x7f1100f5;

        public static final int activity_game_speed_diagnosis_main_suggest_7 = 0x7f1100f6;

        public static final int activity_game_speed_diagnosis_main_suggest_8 = 0x7f1100f7;

        public static final int activity_game_speed_diagnosis_main_suggest_9 = 0x7f1100f8;

        public static final int activity_game_speed_diagnosis_network_with_high_delay_suggest = 0x7f1100f9;

        public static final int activity_game_speed_diagnosis_network_with_low_delay_suggest = 0x7f1100fa;

        public static final int activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_1 = 0x7f1100fb;

        public static final int activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_2 = 0x7f1100fc;

        public static final int activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_3 = 0x7f1100fd;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_1 = 0x7f1100fe;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_2 = 0x7f1100ff;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_3 = 0x7f110100;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_4 = 0x7f110101;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_5 = 0x7f110102;

        public static final int activity_game_speed_diagnosis_oversea_game_alert = 0x7f110103;

        public static final int activity_game_speed_diagnosis_result_error_suggest = 0x7f110104;

        public static final int activity_game_speed_diagnosis_result_feedback = 0x7f110105;

        public static final int activity_game_speed_diagnosis_result_label = 0x7f110106;

        public static final int activity_game_speed_diagnosis_result_retry = 0x7f110107;

        public static final int activity_game_speed_diagnosis_share_wifi_unit = 0x7f110108;

        public static final int activity_game_speed_diagnosis_suggest = 0x7f110109;

        public static final int activity_game_speed_diagnosis_wifi_and_mobile_net_with_one_high_delay_suggest = 0x7f11010a;

        public static final int activity_install_guide_accel = 0x7f11010b;

        public static final int activity_install_guide_remind = 0x7f11010c;

        public static final int activity_install_outside_accel = 0x7f11010d;

        public static final int activity_install_outside_done = 0x7f11010e;

        public static final int activity_install_outside_install = 0x7f11010f;

        public static final int activity_install_outside_installing = 0x7f110110;

        public static final int activity_install_outside_no_space = 0x7f110111;

        public static final int activity_install_outside_not_support = 0x7f110112;

        public static final int activity_install_outside_preload = 0x7f110113;

        public static final int activity_label_about = 0x7f110114;

        public static final int activity_label_acc_background_protect = 0x7f110115;

        public static final int activity_label_accel_mode = 0x7f110116;

        public static final int activity_label_account_setting = 0x7f110117;

        public static final int activity_label_cards = 0x7f110118;

        public static final int activity_label_check_new_version = 0x7f110119;

        public static final int activity_label_choose_country_code = 0x7f11011a;

        public static final int activity_label_download_permission = 0x7f11011b;

        public static final int activity_label_general_settings = 0x7f11011c;

        public static final int activity_label_help_center = 0x7f11011d;

        public static final int activity_label_information_collection = 0x7f11011e;

        public static final int activity_label_install_outside = 0x7f11011f;

        public static final int activity_label_log_catch_label = 0x7f110120;

        public static final int activity_label_log_catch_name = 0x7f110121;

        public static final int activity_label_miui_optimize = 0x7f110122;

        public static final int activity_label_my_mobile_operator = 0x7f110123;

        public static final int activity_label_my_operator = 0x7f110124;

        public static final int activity_label_my_wifi_operator = 0x7f110125;

        public static final int activity_label_notifications = 0x7f110126;

        public static final int activity_label_notifications_desc = 0x7f110127;

        public static final int activity_label_notifications_off = 0x7f110128;

        public static final int activity_label_notifications_on = 0x7f110129;

        public static final int activity_label_one_key_guide = 0x7f11012a;

        public static final int activity_label_partner_directory = 0x7f11012b;

        public static final int activity_label_privacy_agreement = 0x7f11012c;

        public static final int activity_label_service_agreement = 0x7f11012d;

        public static final int activity_label_service_install = 0x7f11012e;

        public static final int activity_label_service_installed = 0x7f11012f;

        public static final int activity_label_service_name = 0x7f110130;

        public static final int activity_label_set_nickname = 0x7f110131;

        public static final int activity_label_settings = 0x7f110132;

        public static final int activity_label_stable_or_athletics_mode_use = 0x7f110133;

        public static final int activity_label_tools = 0x7f110134;

        public static final int activity_label_user_center = 0x7f110135;

        public static final int activity_label_user_point_center = 0x7f110136;

        public static final int activity_label_weixin_code = 0x7f110137;

        public static final int activity_more_switch_log_catch_toast_exception = 0x7f110138;

        public static final int activity_one_click_login_btn_text = 0x7f110139;

        public static final int activity_one_click_login_privacy_before_text = 0x7f11013a;

        public static final int activity_one_click_login_privacy_one_text = 0x7f11013b;

        public static final int activity_one_click_login_privacy_two_text = 0x7f11013c;

        public static final int activity_set_nickname_hint_text = 0x7f11013d;

        public static final int activity_set_nickname_remind_text = 0x7f11013e;

        public static final int activity_set_nickname_save = 0x7f11013f;

        public static final int activity_set_nickname_sensitive_word_remind = 0x7f110140;

        public static final int activity_set_nickname_timeout_remind = 0x7f110141;

        public static final int activity_text_goods_desc_activation_code = 0x7f110142;

        public static final int activity_text_message_net_error = 0x7f110143;

        public static final int activity_verify_code_count_down_text = 0x7f110144;

        public static final int activity_verify_code_input_subhead = 0x7f110145;

        public static final int activity_verify_code_input_title = 0x7f110146;

        public static final int activity_verify_code_regain_text = 0x7f110147;

        public static final int activity_vip_expired_remind = 0x7f110148;

        public static final int activity_vip_expired_remind_bottom = 0x7f110149;

        public static final int ad_shake_switch_subtitle = 0x7f11014a;

        public static final int ad_shake_switch_title = 0x7f11014b;

        public static final int anti_addiction_tip_dialog_content = 0x7f11014f;

        public static final int anti_addiction_tip_dialog_i_know = 0x7f110150;

        public static final int anti_addiction_tip_dialog_title = 0x7f110151;

        public static final int apk_download_accel_subtitle = 0x7f110152;

        public static final int apk_download_accel_title = 0x7f110153;

        public static final int apk_download_notification_done_content = 0x7f110154;

        public static final int apk_installed_res_update = 0x7f110155;

        public static final int apks_install_not_support = 0x7f110157;

        public static final int app_filings_number = 0x7f110158;

        public static final int app_name = 0x7f110159;

        public static final int associate_product_buy_success_remind = 0x7f11015b;

        public static final int auto_renew_month = 0x7f11015d;

        public static final int auto_renew_season = 0x7f11015e;

        public static final int back = 0x7f110161;

        public static final int benefits_entry_desc = 0x7f110175;

        public static final int benefits_entry_title = 0x7f110176;

        public static final int bind_account_fail_dialog_contact_consumer_service = 0x7f110177;

        public static final int bind_fail_dialog_message = 0x7f110178;

        public static final int bind_fail_dialog_title = 0x7f110179;

        public static final int boost_app_error_toast = 0x7f11017a;

        public static final int btn_accel_operator_negative = 0x7f11017d;

        public static final int btn_accel_operator_positive = 0x7f11017e;

        public static final int btn_accel_positive = 0x7f11017f;

        public static final int btn_download_positive = 0x7f110180;

        public static final int btn_vip_buy_product = 0x7f110181;

        public static final int button_bind_phone = 0x7f110182;

        public static final int button_cancel = 0x7f110183;

        public static final int button_forget_password = 0x7f110184;

        public static final int button_frequently_asked_question = 0x7f110185;

        public static final int button_get_gift = 0x7f110186;

        public static final int button_get_gift_login = 0x7f110187;

        public static final int button_item_delete = 0x7f110188;

        public static final int button_logout = 0x7f110189;

        public static final int button_next_time = 0x7f11018a;

        public static final int button_notice_go = 0x7f11018b;

        public static final int button_password_login = 0x7f11018c;

        public static final int button_submit = 0x7f11018d;

        public static final int button_text_login = 0x7f11018e;

        public static final int button_text_login_way_huawei = 0x7f11018f;

        public static final int button_text_login_way_xunyou = 0x7f110190;

        public static final int camera_permission_request_remind_dialog_content = 0x7f110191;

        public static final int camera_permission_request_remind_dialog_title = 0x7f110192;

        public static final int cancel = 0x7f110193;

        public static final int change_info_bind = 0x7f110194;

        public static final int change_info_cancel_account = 0x7f110195;

        public static final int change_info_card = 0x7f110196;

        public static final int change_info_exchange = 0x7f110197;

        public static final int change_info_exchange_fail = 0x7f110198;

        public static final int change_info_register = 0x7f110199;

        public static final int change_info_share = 0x7f11019a;

        public static final int change_info_sign_in = 0x7f11019b;

        public static final int change_info_task = 0x7f11019c;

        public static final int change_number_dialog_message = 0x7f11019d;

        public static final int change_number_dialog_positive_button = 0x7f11019e;

        public static final int change_number_dialog_title = 0x7f11019f;

        public static final int change_phone_dialog_failed_content = 0x7f1101a0;

        public static final int change_phone_dialog_failed_title = 0x7f1101a1;

        public static final int check_tutorial = 0x7f1101a5;

        public static final int chinese_done_date = 0x7f1101a6;

        public static final int chinese_fail_file_not_exist = 0x7f1101a7;

        public static final int chinese_fail_other_exception = 0x7f1101a8;

        public static final int chinese_fail_verify_single = 0x7f1101a9;

        public static final int chinese_need_update_game_remind = 0x7f1101aa;

        public static final int chinese_price_symbol = 0x7f1101ab;

        public static final int chinese_processing = 0x7f1101ac;

        public static final int chinese_recover = 0x7f1101ad;

        public static final int chinese_recover_hint = 0x7f1101ae;

        public static final int chinese_recovering = 0x7f1101af;

        public static final int chinese_res_copy_fail = 0x7f1101b0;

        public static final int chinese_res_download_pause = 0x7f1101b1;

        public static final int chinese_res_in_download = 0x7f1101b2;

        public static final int chinese_res_unzip_fail = 0x7f1101b3;

        public static final int chinese_space_storage_not_enough = 0x7f1101b4;

        public static final int chinese_start_game_dialog_content = 0x7f1101b5;

        public static final int upgrade_waiting = 2131823457;

        /** 个人中心页. */
        public static final int user_center_title = 2131823480;

        /** 提醒用户加入到加速禁止列表提示文案. */
        public static final int user_in_accel_black_list_remind = 2131823481;

        public static final int user_info_card_lifetime = 2131823482;

        public static final int user_info_card_svip_expired_short = 2131823483;

        public static final int user_info_card_svip_lifetime = 2131823484;

        public static final int user_info_card_vip_expired = 2131823485;

        public static final int user_info_card_vip_expired_short = 2131823486;

        public static final int user_info_card_vip_not_activated_short = 2131823487;

        public static final int user_info_card_vip_svip_valid = 2131823488;

        public static final int user_setting_cancel_account_text = 2131823489;

        public static final int user_task_message_net_error = 2131823490;

        public static final int version = 2131823491;

        public static final int version_name_prefix = 2131823492;

        public static final int video_free_accel_time_failure_toast = 2131823493;

        public static final int video_free_accel_time_task_max = 2131823494;

        public static final int video_free_accel_time_watch_dialog_content = 2131823495;

        public static final int view_accel_mode_athletics = 2131823497;

        public static final int view_accel_mode_ordinary = 2131823498;

        public static final int view_accel_mode_stable = 2131823499;

        public static final int view_change_phone_first_step = 2131823500;

        public static final int view_change_phone_second_step = 2131823501;

        public static final int view_register_success = 2131823502;

        public static final int view_reset_password_first_step = 2131823503;

        public static final int view_reset_password_second_step = 2131823504;

        public static final int view_set_password_remind = 2131823505;

        public static final int view_set_password_second_step = 2131823506;

        public static final int vip_already_sign = 2131823507;

        public static final int vip_buy = 2131823508;

        public static final int vip_buy_saved_price = 2131823509;

        public static final int vip_buy_total = 2131823510;

        public static final int vip_buy_total_price = 2131823511;

        public static final int vip_charge = 2131823512;

        public static final int vip_dialog_status_content = 2131823513;

        public static final int vip_dialog_status_subtitle = 2131823514;

        public static final int vip_dialog_status_title = 2131823515;

        public static final int vip_exchange_activate = 2131823516;

        public static final int vip_exchange_done = 2131823517;

        public static final int vip_exchange_error = 2131823518;

        public static final int vip_exchange_not_in_valid_period = 2131823519;

        public static final int vip_exchange_only = 2131823520;

        public static final int vip_exchange_restart = 2131823521;

        public static final int vip_exchange_used = 2131823522;

        public static final int vip_explain_dialog_vip_desc = 2131823523;

        /** vip失效的提示. */
        public static final int vip_invalid_hint_1 = 2131823524;

        public static final int vip_invalid_hint_2 = 2131823525;

        public static final int vip_invalid_hint_3 = 2131823526;

        public static final int vip_login_negative = 2131823527;

        public static final int vip_login_pay = 2131823528;

        public static final int vip_login_positive = 2131823529;

        public static final int vip_login_title = 2131823530;

        /** vip原价. */
        public static final int vip_product_origin_price = 2131823531;

        public static final int vip_product_tab_names = 2131823532;

        public static final int vip_server_error = 2131823533;

        public static final int vip_sign_service_protocol = 2131823534;

        public static final int vip_valid_time = 2131823535;

        public static final int vpn_session_name = 2131823536;

        public static final int warning = 2131823537;

        public static final int weak_signal_strength = 2131823538;

        public static final int weixin_login_fail = 2131823539;

        public static final int weixin_no_install = 2131823540;

        public static final int wifi_auto_download_snackbar_content = 2131823541;

        public static final int wx_official_accounts_name = 2131823542;

        public static final int wx_remind_course_bind_wx = 2131823543;

        public static final int wx_remind_course_can_not_bind_wx_desc = 2131823544;

        public static final int wx_remind_course_copy_success = 2131823545;

        public static final int wx_remind_course_has_bind_wx = 2131823546;

        public static final int wx_remind_course_install_wx_first = 2131823547;

        public static final int wx_remind_course_result_title = 2131823548;

        public static final int wx_remind_course_step_desc_one = 2131823549;

        public static final int wx_remind_course_step_desc_two = 2131823550;

        public static final int wx_remind_course_step_name_one = 2131823551;

        public static final int wx_remind_course_step_name_two = 2131823552;

        public static final int wx_remind_course_step_num_one = 2131823553;

        public static final int wx_remind_course_step_num_two = 2131823554;

        public static final int wx_remind_course_title = 2131823555;

        public static final int wx_remind_course_turn_to_wx = 2131823556;

        public static final int wx_sign_cancel_toast = 2131823557;

        public static final int xjy_fail_title = 2131823558;

        public static final int xjy_fail_title_1 = 2131823559;

        public static final int xjy_loading_title = 2131823560;

        public static final int xjy_success_title = 2131823561;

        public static final int xm_app_dialog_content = 2131823562;

        public static final int xm_app_dialog_one = 2131823563;

        public static final int xm_app_dialog_title = 2131823564;

        public static final int xm_app_dialog_two = 2131823565;

        public static final int zhichi_log_catch_button_name = 2131823566;

        private string() {}
    }

    public static final class style {
        public static final int ActionSheetDialogTheme = 2131886080;

        public static final int ActivityCleanPackages = 2131886081;

        public static final int ActivityCleanRam = 2131886082;

        public static final int ActivityDeepLinkTheme = 2131886083;

        public static final int ActivityMain = 2131886084;

        public static final int ActivityNoActionBar = 2131886085;

        public static final int ActivitySearchGame = 2131886086;

        public static final int ActivityStart = 2131886087;

        public static final int AllGameButtonImgStyle = 2131886093;

        public static final int AllGameButtonStyle = 2131886094;

        public static final int AppDialogTheme = 2131886102;

        public static final int AppMainPageDialogTheme = 2131886103;

        public static final int AppTheme = 2131886104;

        public static final int AppTopRadiusDialogTheme = 2131886105;

        public static final int BottomDialogAnimation = 2131886338;

        public static final int CheckBox = 2131886343;

        public static final int DialogBottomButton = 2131886347;

        public static final int DialogButton = 2131886348;

        public static final int DialogButtonNew = 2131886351;

        public static final int DialogButtonNew_Negative = 2131886352;

        public static final int DialogButtonNew_Positive = 2131886353;

        public static final int DialogButtonVertical = 2131886354;

        public static final int DialogButtonVertical_Negative = 2131886355;

        public static final int DialogButtonVertical_Positive = 2131886356;

        public static final int DialogButton_Negative = 2131886349;

        public static final int DialogButton_Positive = 2131886350;

        public static final int DialogContent = 2131886357;

        public static final int DialogContentMsg = 2131886358;

        public static final int DialogContentMsgNew = 2131886359;

        public static final int DialogContentNew = 2131886360;

        public static final int DialogTitle = 2131886362;

        public static final int DialogTitleNew = 2131886363;

        public static final int DialogTransparentTheme = 2131886364;

        public static final int FullScreen = 2131886378;

        public static final int HyperLinkText = 2131886397;

        public static final int HyperLinkTextGreen = 2131886398;

        public static final int NoticeBackgroundStyle = 2131886412;

        public static final int PayWaitingDialogTheme = 2131886413;

        public static final int ProgressBarHorizontal = 2131886436;

        public static final int QuestionnaireSelectStyle = 2131886437;

        public static final int QuestionnaireStarStyle = 2131886438;

        public static final int RadioButtonVPNBlackList = 2131886439;

        public static final int ShareDialogLiearLayout = 2131886479;

        public static final int SmallRedPoint = 2131886481;

        public static final int TransDialogDimDisableTheme = 2131886712;

        public static final int TransDialogTheme = 2131886713;

        public static final int TranslucentTheme = 2131886714;

        public static final int TutorialContactCustomerServiceTitleTextStyle = 2131886717;

        public static final int TutorialContentImageStyle = 2131886718;

        public static final int TutorialContentTextStyle = 2131886719;

        public static final int TutorialTitleTextStyle = 2131886720;

        public static final int WarningButton = 2131886721;

        public static final int about_page_item_icon = 2131886928;

        public static final int about_page_item_icon_expand = 2131886929;

        public static final int anim_dialog_bottom = 2131886930;

        public static final int base_item = 2131886936;

        public static final int base_item_no_margin = 2131886937;

        public static final int blue_bg_button = 2131886944;

        public static final int color_bg_button = 2131886946;

        public static final int common_pop_windows_anim = 2131886948;

        public static final int dialog_button = 2131886949;

        public static final int dialog_pay_mode_item_drawable_text = 2131886950;

        public static final int dialog_pay_mode_item_image_arrow = 2131886951;

        public static final int dialog_pay_mode_space_items = 2131886952;

        public static final int dialog_upgrade_text = 2131886953;

        public static final int diving_line = 2131886954;

        public static final int home_btn_style = 2131886956;

        public static final int home_half_btn_style = 2131886957;

        public static final int list_empty_text = 2131886975;

        public static final int login_edit = 2131886976;

        /** 背景样式. */
        public static final int login_way_btn_bg = 2131886977;

        public static final int login_way_btn_text = 2131886978;

        public static final int separate_line = 2131886983;

        public static final int settings_item_description = 2131886984;

        public static final int settings_item_subtitle = 2131886985;

        public static final int settings_item_title = 2131886986;

        public static final int settings_item_title_debug = 2131886987;

        public static final int settings_two_line_item_title = 2131886988;

        public static final int start_accel_progressbar = 2131887042;

        public static final int text_web_error_message = 2131887046;

        private style() {}
    }

    public static final class styleable {
        public static final int AccelProgressBox_markType = 0;

        public static final int AccelProgressBox_message = 1;

        public static final int AccelProgressGroup_group_icon = 0;

        public static final int AccelProgressGroup_group_label = 1;

        public static final int AccelProgressGroup_group_line_size = 2;

        public static final int AccelProgressGroup_group_message = 3;

        public static final int AccelProgressGroup_group_second_message = 4;

        public static final int AdImageView_picture = 0;

        public static final int AdImageView_pictureHorizontalAlign = 1;

        public static final int AdImageView_pictureScale = 2;

        public static final int AdImageView_pictureVerticalAlign = 3;

        public static final int AppIcon_icon_height = 0;

        public static final int AppIcon_icon_image = 1;

        public static final int AppIcon_icon_marginRight = 2;

        public static final int AppIcon_icon_width = 3;

        public static final int AppIcon_mark_image = 4;

        public static final int AppIcon_mark_visible = 5;

        public static final int BaseStepViewLine_bsv_line_duration = 0;

        public static final int BaseStepViewLine_bsv_line_line_color = 1;

        public static final int BaseStepViewLine_bsv_line_line_color_bg = 2;

        public static final int BaseStepView_mode = 0;

        public static final int BaseStepView_title_msg = 1;

        public static final int BusinessCardSettingLayout_bcs_content = 0;

        public static final int BusinessCardSettingLayout_bcs_description = 1;

        public static final int BusinessCardSettingLayout_bcs_redPoint = 2;

        public static final int BusinessCardSettingLayout_bcs_right_icon = 3;

        public static final int BusinessCardSettingLayout_bcs_right_icon_visibility = 4;

        public static final int BusinessCardSettingLayout_bcs_title = 5;

        public static final int DiagnoseResultItem_name = 0;

        public static final int DiagnoseResultItem_unit = 1;

        public static final int FlowLayout_itemSpacing = 0;

        public static final int FlowLayout_lineSpacing = 1;

        public static final int FlowLayout_max_select = 2;

        public static final int FlowLayout_tag_gravity = 3;

        public static final int GIFView_src = 0;

        public static final int GameIconFrame_corner_radius = 0;

        public static final int GameIconFrame_scaleForDefaultIcon = 1;

        public static final int GameTutorialView_game_tutorial_type = 0;

        public static final int ImageGameIcon_corner_size = 0;

        public static final int IndexBar_focusLetterColor = 0;

        public static final int IndexBar_letterColor = 1;

        public static final int IndexBar_letterSize = 2;

        public static final int IndexBar_letterSpacingExtra = 3;

        public static final int LoadingView_load_view_anim_dismiss_time = 0;

        public static final int LoadingView_load_view_anim_show_time = 1;

        public static final int LoadingView_load_view_duration = 2;

        public static final int LoadingView_load_view_error_drawable = 3;

        public static final int LoadingView_load_view_finish_drawable = 4;

        public static final int LoadingView_load_view_load_drawable = 5;

        public static final int LoadingView_load_view_max_load_time = 6;

        public static final int LoadingView_load_view_min_load_time = 7;

        public static final int LoopView_awv_centerTextColor = 0;

        public static final int LoopView_awv_dividerTextColor = 1;

        public static final int LoopView_awv_isLoop = 2;

        public static final int LoopView_awv_itemsVisibleCount = 3;

        public static final int LoopView_awv_lineSpace = 4;

        public static final int LoopView_awv_outerTextColor = 5;

        public static final int LoopView_awv_textsize = 6;

        public static final int MarkTextView_mark_text_view_text_color = 0;

        public static final int MarkTextView_mark_text_view_text_msg = 1;

        public static final int MarkTextView_mark_text_view_text_size = 2;

        public static final int MarkView_mark_view_paint_stroke_width = 0;

        public static final int MultiLayerImageView_background = 0;

        public static final int MultiLayerImageView_cover = 1;

        public static final int MultiLayerImageView_image = 2;

        public static final int PagerTab_tab_color = 0;

        public static final int PagerTab_tab_indicator_height = 1;

        public static final int PagerTab_tab_indicator_width = 2;

        public static final int PagerTab_tab_text_color = 3;

        public static final int PagerTab_tab_text_size = 4;

        public static final int PermissionItem_permission_desc = 0;

        public static final int PermissionItem_permission_icon = 1;

        public static final int PermissionItem_permission_name = 2;

        public static final int ReportDelayText_msTextSize = 0;

        public static final int ReportDelayText_numberTextSize = 1;

        public static final int ReportDelayText_textColor = 2;

        public static final int RoundCornerWeb_web_view_corner_size = 0;

        public static final int RoundImageView_bottomLeftRadius = 0;

        public static final int RoundImageView_bottomRightRadius = 1;

        public static final int RoundImageView_topLeftRadius = 2;

        public static final int RoundImageView_topRightRadius = 3;

        public static final int RoundView_android_radius = 0;

        public static final int RoundView_progress_ring_end_color = 1;

        public static final int RoundView_progress_ring_start_color = 2;

        public static final int RoundView_progress_ring_width = 3;

        public static final int RoundView_ring_color = 4;

        public static final int RoundView_ring_width = 5;

        public static final int ScanView_android_text = 2;

        public static final int ScanView_android_textColor = 1;

        public static final int ScanView_android_textSize = 0;

        public static final int ScanView_textMarginTop = 3;

        public static final int ScoreRing_ringBackground = 0;

        public static final int ScoreRing_ringWidth = 1;

        public static final int ScoreRing_textSize = 2;

        public static final int ScoreStar_score = 0;

        public static final int ScoreStar_spaceBetweenStar = 1;

        public static final int SettingItemLayout_corner = 0;

        public static final int SettingItemLayout_description = 1;

        public static final int SettingItemLayout_headerIcon = 2;

        public static final int SettingItemLayout_reddot = 3;

        public static final int SettingItemLayout_title = 4;

        public static final int SettingItemSwitchLayout_item_button_text = 0;

        public static final int SettingItemSwitchLayout_item_button_type = 1;

        public static final int SettingItemSwitchLayout_item_corner = 2;

        public static final int SettingItemSwitchLayout_item_description = 3;

        public static final int SettingItemSwitchLayout_item_title = 4;

        public static final int SettingItemSwitchLayout_item_title_text_size = 5;

        public static final int SettingSectionLayout_section_corner = 0;

        public static final int SettingSectionLayout_section_desc = 1;

        public static final int SettingSectionLayout_section_icon = 2;

        public static final int SettingSectionLayout_section_title = 3;

        public static final int SmartRefreshHeader_size = 0;

        public static final int SnackbarLayout_actionTextColorAlpha = 1;

        public static final int SnackbarLayout_android_maxWidth = 0;

        public static final int SnackbarLayout_animationMode = 2;

        public static final int SnackbarLayout_backgroundOverlayColorAlpha = 3;

        public static final int SnackbarLayout_backgroundTint = 4;

        public static final int SnackbarLayout_backgroundTintMode = 5;

        public static final int SnackbarLayout_elevation = 6;

        public static final int SnackbarLayout_maxActionInlineWidth = 7;

        public static final int SnackbarLayout_view_layout = 8;

        public static final int TextSwitcherView_switcher_inAnim = 0;

        public static final int TextSwitcherView_switcher_outAnim = 1;

        public static final int TextSwitcherView_switcher_textColor = 2;

        public static final int TextSwitcherView_switcher_textSize = 3;

        public static final int TimerView_tvc_divider = 0;

        public static final int TimerView_tvc_divider_color = 1;

        public static final int TimerView_tvc_divider_padding_horizontal = 2;

        public static final int TimerView_tvc_divider_size = 3;

        public static final int TimerView_tvc_textColor = 4;

        public static final int TimerView_tvc_textSize = 5;

        public static final int TimerView_tvc_text_bg = 6;

        public static final int TimerView_tvc_text_height = 7;

        public static final int TimerView_tvc_text_width = 8;

        public static final int UserInfoView_show_vip_center_btn = 0;

        public static final int VerifyEditText_cursorDrawable = 0;

        public static final int VerifyEditText_defaultColor = 1;

        public static final int VerifyEditText_focusColor = 2;

        public static final int VerifyEditText_inputCount = 3;

        public static final int VerifyEditText_inputSpace = 4;

        public static final int VerifyEditText_inputTextColor = 5;

        public static final int VerifyEditText_mTextSize = 6;

        public static final int VerifyEditText_underlineHeight = 7;

        public static final int VerifyEditText_underlineSpace = 8;

        public static final int WifiDiagnosisView_diagnose = 0;

        public static final int WifiDiagnosisView_textHeight = 1;

        public static final int[] AccelProgressBox = { 2130969487, 2130969536 };

        public static final int[] AccelProgressGroup = { 2130969055, 2130969056, 2130969057, 2130969058, 2130969059 };

        public static final int[] AccelProgressIcon = {};

        /** Attributes that can be used with a AdImageView. */
        public static final int[] AdImageView = { 2130969636, 2130969660, 2130969661, 2130969662 };

        /** Attributes that can be used with a AppIcon. */
        public static final int[] AppIcon = { 2130969105, 2130969106, 2130969107, 2130969108, 2130969488, 2130969493 };

        /** Attributes that can be used with a BaseStepView. */
        public static final int[] BaseStepView = { 2130969549, 2130970086 };

        /** Attributes that can be used with a BaseStepViewLine. */
        public static final int[] BaseStepViewLine = { 2130968731, 2130968732, 2130968733 };

        /** Attributes that can be used with a BusinessCardSettingLayout. */
        public static final int[] BusinessCardSettingLayout = { 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687 };

        public static final int[] DiagnoseResultItem = { 2130969581, 2130970164 };

        /** Attributes that can be used with a FlowLayout. */
        public static final int[] FlowLayout = { 2130969163, 2130969437, 2130969532, 2130969988 };

        /** Attributes that can be used with a GIFView. */
        public static final int[] GIFView = { 2130969853 };

        /** Attributes that can be used with a GameIconFrame. */
        public static final int[] GameIconFrame = { 2130968891, 2130969758 };

        public static final int[] GameTutorialView = { 2130969050 };

        /** Attributes that can be used with a ImageGameIcon. */
        public static final int[] ImageGameIcon = { 2130968892 };

        public static final int[] IndexBar = { 2130969033, 2130969428, 2130969429, 2130969430 };

        public static final int[] LoadingView = { 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462 };

        public static final int[] LoopView = { 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661 };

        public static final int[] MarkTextView = { 2130969489, 2130969490, 2130969491 };

        /** Attributes that can be used with a MarkView. */
        public static final int[] MarkView = { 2130969492 };

        public static final int[] MultiLayerImageView = { 2130968662, 2130968899, 2130969112 };

        /** Attributes that can be used with a PagerTab. */
        public static final int[] PagerTab = { 2130969983, 2130969984, 2130969985, 2130969986, 2130969987 };

        public static final int[] PermissionItem = { 2130969632, 2130969633, 2130969634 };

        /** Attributes that can be used with a ReportDelayText. */
        public static final int[] ReportDelayText = { 2130969579, 2130969593, 2130970029 };

        /** Attributes that can be used with a RoundCornerWeb. */
        public static final int[] RoundCornerWeb = { 2130970187 };

        /** Attributes that can be used with a RoundImageView. */
        public static final int[] RoundImageView = { 2130968714, 2130968716, 2130970107, 2130970108 };

        /** Attributes that can be used with a RoundView. */
        public static final int[] RoundView = { 2130968634, 2130969698, 2130969699, 2130969700, 2130969751, 2130969752 };

        /** Attributes that can be used with a ScanView. */
        public static final int[] ScanView = { 16842901, 16842904, 16843087, 2130970038 };

        /** Attributes that can be used with a ScoreRing. */
        public static final int[] ScoreRing = { 2130969748, 2130969750, 2130970043 };

        /** Attributes that can be used with a ScoreStar. */
        public static final int[] ScoreStar = { 2130969761, 2130969842 };

        /** Attributes that can be used with a SettingItemLayout. */
        public static final int[] SettingItemLayout = { 2130968879, 2130968927, 2130969063, 2130969741, 2130970072 };

        /** Attributes that can be used with a SettingItemSwitchLayout. */
        public static final int[] SettingItemSwitchLayout = { 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175 };

        /** Attributes that can be used with a SettingSectionLayout. */
        public static final int[] SettingSectionLayout = { 2130969770, 2130969771, 2130969772, 2130969773 };

        /** Attributes that can be used with a SmartRefreshHeader. */
        public static final int[] SmartRefreshHeader = { 2130969807 };

        /** Attributes that can be used with a SnackbarLayout. */
        public static final int[] SnackbarLayout = { 16843039, 2130968614, 2130968637, 2130968668, 2130968671, 2130968672, 2130968960, 2130969523, 2130970176 };

        /** Attributes that can be used with a TextSwitcherView. */
        public static final int[] TextSwitcherView = { 2130969951, 2130969952, 2130969953, 2130969954 };

        /** Attributes that can be used with a TimerView. */
        public static final int[] TimerView = { 2130970135, 2130970136, 2130970137, 2130970138, 2130970139, 2130970140, 2130970141, 2130970142, 2130970143 };

        /** Attributes that can be used with a UserInfoView. */
        public static final int[] UserInfoView = { 2130969801 };

        /** Attributes that can be used with a VerifyEditText. */
        public static final int[] VerifyEditText = { 2130968903, 2130968920, 2130969032, 2130969129, 2130969130, 2130969131, 2130969485, 2130970162, 2130970163 };

        public static final int[] WifiDiagnosisView = { 2130968928, 2130970034 };

        private styleable() {}
    }

    public static final class xml {
        public static final int click_service_config = 2132017155;

        public static final int download_paths = 2132017157;

        public static final int file_paths = 2132017158;

        public static final int gdt_file_path = 2132017160;

        public static final int network_config = 2132017163;

        public static final int sigmob_provider_paths = 2132017165;

        private xml() {}
    }
}
