{"loop":true,"region":"circle","color":"ffffff40","size":300}
